/*
 * Provides a RefreshDashboardBus from RxBusModule with no other inputs; get() forwards to the
 * static method each time.
 */
package app.di3;

import app.audio.bus.RefreshDashboardBus;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class RefreshDashboardBusFactory implements Factory<RefreshDashboardBus> {
  private final RxBusModule component;

  public RefreshDashboardBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static RefreshDashboardBusFactory create(RxBusModule component) {
    return new RefreshDashboardBusFactory(component);
  }

  /**
   * The module method called is provideRxRefreshDashboardWidgetBus, and a null from it throws
   * NullPointerException.
   */
  public static RefreshDashboardBus provideRefreshDashboardBus(RxBusModule component) {
    return Preconditions.checkNotNullFromProvides(component.provideRxRefreshDashboardWidgetBus());
  }

  @Override
  public RefreshDashboardBus get() {
    return provideRefreshDashboardBus(component);
  }
}
