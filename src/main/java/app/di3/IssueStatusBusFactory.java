package app.di3;

import app.audio.bus.IssueStatusBus;
import d7.d_2;

/**
 * IssueStatusBus is obtained from RxBusModule.provideRxSyncStatusBus. The module is the only
 * dependency.
 */
public final class IssueStatusBusFactory implements d7.b_2<IssueStatusBus> {
  private final RxBusModule component;

  public IssueStatusBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static IssueStatusBusFactory create(RxBusModule component) {
    return new IssueStatusBusFactory(component);
  }

  public static IssueStatusBus provideIssueStatusBus(RxBusModule component) {
    return d_2.d(component.provideRxSyncStatusBus());
  }

  @Override
  public IssueStatusBus get() {
    return provideIssueStatusBus(component);
  }
}
