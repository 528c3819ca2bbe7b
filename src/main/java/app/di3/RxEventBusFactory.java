/*
 * The class and its static method say RxEventBus, but the type supplied is RxPageReadyBus,
 * obtained from RxBusModule.provideRxPageReadyBus on each get(). A null return throws
 * NullPointerException.
 */
package app.di3;

import app.rxbus.RxPageReadyBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RxEventBusFactory implements Factory<RxPageReadyBus> {
  private final RxBusModule component;

  public RxEventBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static RxEventBusFactory create(RxBusModule component) {
    return new RxEventBusFactory(component);
  }

  public static RxPageReadyBus provideRxEventBus(RxBusModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRxPageReadyBus());
  }

  @Override
  public RxPageReadyBus get() {
    return provideRxEventBus(component);
  }
}
