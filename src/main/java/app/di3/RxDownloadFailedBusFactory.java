/*
 * Supplies RxDownloadFailedBus from RxBusModule through the module's provideRxIssueBus method.
 * Each get() repeats that call, and a null result throws NullPointerException.
 */
package app.di3;

import app.rxbus.RxDownloadFailedBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RxDownloadFailedBusFactory implements Factory<RxDownloadFailedBus> {
  private final RxBusModule component;

  public RxDownloadFailedBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static RxDownloadFailedBusFactory create(RxBusModule component) {
    return new RxDownloadFailedBusFactory(component);
  }

  public static RxDownloadFailedBus provideRxDownloadFailedBus(RxBusModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRxIssueBus());
  }

  @Override
  public RxDownloadFailedBus get() {
    return provideRxDownloadFailedBus(component);
  }
}
