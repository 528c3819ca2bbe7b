package app.di3;

import app.rxbus.RxIssueClearBus;

public final class ComponentFactory implements d7.b_2 {
  private final RxBusModule module;

  public ComponentFactory(RxBusModule module) {
    this.module = module;
  }

  @Override
  public RxIssueClearBus get() {
    return provide(module);
  }

  public static ComponentFactory create(RxBusModule module) {
    return new ComponentFactory(module);
  }

  public static RxIssueClearBus provide(RxBusModule instance) {
    // Returns the RxIssueClearBus built by provideRxIssueDownloadFailedBus. Nothing here keeps the
    // instance.
    return d7.d_2.d(instance.provideRxIssueDownloadFailedBus());
  }
}
