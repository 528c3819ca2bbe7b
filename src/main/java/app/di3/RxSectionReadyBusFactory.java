package app.di3;

import app.rxbus.RxSectionReadyBus;
import d7.d_2;

/**
 * Supplies RxSectionReadyBus directly from RxBusModule.provideRxSectionReadyBus. No other
 * dependency is involved.
 */
public final class RxSectionReadyBusFactory implements d7.b_2<RxSectionReadyBus> {
  private final RxBusModule component;

  public RxSectionReadyBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static RxSectionReadyBusFactory create(RxBusModule component) {
    return new RxSectionReadyBusFactory(component);
  }

  public static RxSectionReadyBus provideRxSectionReadyBus(RxBusModule component) {
    return d_2.d(component.provideRxSectionReadyBus());
  }

  @Override
  public RxSectionReadyBus get() {
    return provideRxSectionReadyBus(component);
  }
}
