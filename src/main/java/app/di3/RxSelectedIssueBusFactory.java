package app.di3;

import app.rxbus.RxSelectedIssueBus;
import d7.d_2;

/**
 * RxSelectedIssueBus comes from RxBusModule.provideRxIssueStatusBus. get() needs only the module,
 * with no providers.
 */
public final class RxSelectedIssueBusFactory implements d7.b_2<RxSelectedIssueBus> {
  private final RxBusModule component;

  public RxSelectedIssueBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static RxSelectedIssueBusFactory create(RxBusModule component) {
    return new RxSelectedIssueBusFactory(component);
  }

  public static RxSelectedIssueBus provideRxSelectedIssueBus(RxBusModule component) {
    return d_2.d(component.provideRxIssueStatusBus());
  }

  @Override
  public RxSelectedIssueBus get() {
    return provideRxSelectedIssueBus(component);
  }
}
