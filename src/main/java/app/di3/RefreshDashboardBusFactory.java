package app.di3;

import app.audio.bus.RefreshDashboardBus;
import d7.d_2;

/**
 * Supplies RefreshDashboardBus from RxBusModule.provideRxRefreshDashboardWidgetBus. The module is
 * the only input, so no providers are held.
 */
public final class RefreshDashboardBusFactory implements d7.b_2<RefreshDashboardBus> {
  private final RxBusModule component;

  public RefreshDashboardBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static RefreshDashboardBusFactory create(RxBusModule component) {
    return new RefreshDashboardBusFactory(component);
  }

  public static RefreshDashboardBus provideRefreshDashboardBus(RxBusModule component) {
    return d_2.d(component.provideRxRefreshDashboardWidgetBus());
  }

  @Override
  public RefreshDashboardBus get() {
    return provideRefreshDashboardBus(component);
  }
}
