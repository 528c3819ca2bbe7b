/*
 * Provides an IssueDeletedBus from RxBusModule. get() and the static method both end in the same
 * module call.
 */
package app.di3;

import app.audio.bus.IssueDeletedBus;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class IssueDeletedBusFactory implements Factory<IssueDeletedBus> {
  private final RxBusModule component;

  public IssueDeletedBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static IssueDeletedBusFactory create(RxBusModule component) {
    return new IssueDeletedBusFactory(component);
  }

  /**
   * The module method called is provideRxIssueDownloadBus. Its result is null-checked and returned
   * as the IssueDeletedBus.
   */
  public static IssueDeletedBus provideIssueDeletedBus(RxBusModule component) {
    return Preconditions.checkNotNullFromProvides(component.provideRxIssueDownloadBus());
  }

  @Override
  public IssueDeletedBus get() {
    return provideIssueDeletedBus(component);
  }
}
