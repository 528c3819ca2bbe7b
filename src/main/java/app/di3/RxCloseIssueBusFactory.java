/*
 * Provides an RxCloseIssueBus taken from RxBusModule. get() and the static method both end in one
 * module call.
 */
package app.di3;

import app.rxbus.RxCloseIssueBus;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class RxCloseIssueBusFactory implements Factory<RxCloseIssueBus> {
  private final RxBusModule component;

  public RxCloseIssueBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static RxCloseIssueBusFactory create(RxBusModule component) {
    return new RxCloseIssueBusFactory(component);
  }

  /**
   * That call is provideRxIssueSyncBus, whose result is null-checked before it is returned as the
   * RxCloseIssueBus.
   */
  public static RxCloseIssueBus provideRxCloseIssueBus(RxBusModule component) {
    return Preconditions.checkNotNullFromProvides(component.provideRxIssueSyncBus());
  }

  @Override
  public RxCloseIssueBus get() {
    return provideRxCloseIssueBus(component);
  }
}
