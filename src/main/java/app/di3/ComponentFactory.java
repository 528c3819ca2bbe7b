/*
 * Supplies an RxIssueClearBus taken from RxBusModule.provideRxIssueDownloadFailedBus(), asking the
 * module again on every get().
 */
package app.di3;

import app.rxbus.RxIssueClearBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ComponentFactory implements Factory {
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

  /**
   * The module method's result must be non-null, or checkNotNullFromProvides throws
   * NullPointerException.
   */
  public static RxIssueClearBus provide(RxBusModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRxIssueDownloadFailedBus());
  }
}
