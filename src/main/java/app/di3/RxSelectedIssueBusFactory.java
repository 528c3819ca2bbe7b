/*
 * Provides an RxSelectedIssueBus from RxBusModule; get() forwards to the static method with no
 * other dependencies.
 */
package app.di3;

import app.rxbus.RxSelectedIssueBus;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class RxSelectedIssueBusFactory implements Factory<RxSelectedIssueBus> {
  private final RxBusModule component;

  public RxSelectedIssueBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static RxSelectedIssueBusFactory create(RxBusModule component) {
    return new RxSelectedIssueBusFactory(component);
  }

  /**
   * The module method called is provideRxIssueStatusBus. Its result is null-checked and returned
   * as the RxSelectedIssueBus.
   */
  public static RxSelectedIssueBus provideRxSelectedIssueBus(RxBusModule component) {
    return Preconditions.checkNotNullFromProvides(component.provideRxIssueStatusBus());
  }

  @Override
  public RxSelectedIssueBus get() {
    return provideRxSelectedIssueBus(component);
  }
}
