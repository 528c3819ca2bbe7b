/*
 * Supplies IssueResponseBus from RxBusModule by calling its provideRxRefreshBus method on each
 * get(). The factory stores only the module, and Dagger's check throws NullPointerException if the
 * method returns null.
 */
package app.di3;

import app.audio.bus.IssueResponseBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IssueResponseBusFactory implements Factory<IssueResponseBus> {
  private final RxBusModule component;

  public IssueResponseBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static IssueResponseBusFactory create(RxBusModule component) {
    return new IssueResponseBusFactory(component);
  }

  public static IssueResponseBus provideIssueResponseBus(RxBusModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRxRefreshBus());
  }

  @Override
  public IssueResponseBus get() {
    return provideIssueResponseBus(component);
  }
}
