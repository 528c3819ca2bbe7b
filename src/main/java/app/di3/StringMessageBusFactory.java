package app.di3;

import app.audio.bus.StringMessageBus;
import d7.d_2;

/**
 * Supplies StringMessageBus from RxBusModule.provideRxStringMessageBus. It needs nothing but the
 * module.
 */
public final class StringMessageBusFactory implements d7.b_2<StringMessageBus> {
  private final RxBusModule component;

  public StringMessageBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static StringMessageBusFactory create(RxBusModule component) {
    return new StringMessageBusFactory(component);
  }

  public static StringMessageBus provideStringMessageBus(RxBusModule component) {
    return d_2.d(component.provideRxStringMessageBus());
  }

  @Override
  public StringMessageBus get() {
    return provideStringMessageBus(component);
  }
}
