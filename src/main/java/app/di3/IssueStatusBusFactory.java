/*
 * Provides an IssueStatusBus from RxBusModule with no other inputs; get() just forwards to the
 * static method.
 */
package app.di3;

import app.audio.bus.IssueStatusBus;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class IssueStatusBusFactory implements Factory<IssueStatusBus> {
  private final RxBusModule component;

  public IssueStatusBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static IssueStatusBusFactory create(RxBusModule component) {
    return new IssueStatusBusFactory(component);
  }

  /**
   * The bus comes from provideRxSyncStatusBus on the module, and a null from it throws
   * NullPointerException here.
   */
  public static IssueStatusBus provideIssueStatusBus(RxBusModule component) {
    return Preconditions.checkNotNullFromProvides(component.provideRxSyncStatusBus());
  }

  @Override
  public IssueStatusBus get() {
    return provideIssueStatusBus(component);
  }
}
