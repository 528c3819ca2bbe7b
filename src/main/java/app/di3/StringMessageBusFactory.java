/*
 * Provides a StringMessageBus from RxBusModule. ControllerFactory and QueryFactory both take this
 * type as an input.
 */
package app.di3;

import app.audio.bus.StringMessageBus;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class StringMessageBusFactory implements Factory<StringMessageBus> {
  private final RxBusModule component;

  public StringMessageBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static StringMessageBusFactory create(RxBusModule component) {
    return new StringMessageBusFactory(component);
  }

  /**
   * Calls provideRxStringMessageBus on the module and throws NullPointerException rather than
   * return null.
   */
  public static StringMessageBus provideStringMessageBus(RxBusModule component) {
    return Preconditions.checkNotNullFromProvides(component.provideRxStringMessageBus());
  }

  @Override
  public StringMessageBus get() {
    return provideStringMessageBus(component);
  }
}
