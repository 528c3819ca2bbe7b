package app.di3;

import app.rxbus.RxCloseIssueBus;
import d7.d_2;

/**
 * RxCloseIssueBus comes from RxBusModule.provideRxIssueSyncBus. get() depends on nothing but that
 * module.
 */
public final class RxCloseIssueBusFactory implements d7.b_2<RxCloseIssueBus> {
  private final RxBusModule component;

  public RxCloseIssueBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static RxCloseIssueBusFactory create(RxBusModule component) {
    return new RxCloseIssueBusFactory(component);
  }

  public static RxCloseIssueBus provideRxCloseIssueBus(RxBusModule component) {
    return d_2.d(component.provideRxIssueSyncBus());
  }

  @Override
  public RxCloseIssueBus get() {
    return provideRxCloseIssueBus(component);
  }
}
