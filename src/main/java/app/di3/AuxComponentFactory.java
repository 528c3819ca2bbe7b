/*
 * Supplies the RxIssueFullyDownloadedBus returned by
 * RxBusModule.provideRxIssueFullyDownloadedBus(), asking the module again on every get(); create()
 * and the constructor build the same thing.
 */
package app.di3;

import app.rxbus.RxIssueFullyDownloadedBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AuxComponentFactory implements Factory {
  private final RxBusModule module;

  public AuxComponentFactory(RxBusModule module) {
    this.module = module;
  }

  @Override
  public RxIssueFullyDownloadedBus get() {
    return provide(module);
  }

  public static AuxComponentFactory create(RxBusModule module) {
    return new AuxComponentFactory(module);
  }

  /**
   * Null results from the module are rejected with NullPointerException.
   */
  public static RxIssueFullyDownloadedBus provide(RxBusModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRxIssueFullyDownloadedBus());
  }
}
