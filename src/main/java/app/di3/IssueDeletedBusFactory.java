package app.di3;

import app.audio.bus.IssueDeletedBus;
import d7.d_2;

/**
 * IssueDeletedBus is obtained from RxBusModule.provideRxIssueDownloadBus. The module is the only
 * dependency.
 */
public final class IssueDeletedBusFactory implements d7.b_2<IssueDeletedBus> {
  private final RxBusModule component;

  public IssueDeletedBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static IssueDeletedBusFactory create(RxBusModule component) {
    return new IssueDeletedBusFactory(component);
  }

  public static IssueDeletedBus provideIssueDeletedBus(RxBusModule component) {
    return d_2.d(component.provideRxIssueDownloadBus());
  }

  @Override
  public IssueDeletedBus get() {
    return provideIssueDeletedBus(component);
  }
}
