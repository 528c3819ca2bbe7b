package app.di3;

import app.rxbus.RxEventBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Every get() asks ApiHolder again. Sharing depends only on ApiHolder.
 */
public final class RxEventBusFactory implements Factory<RxEventBus> {
  private final ApiHolder component;

  public RxEventBusFactory(ApiHolder component) {
    this.component = component;
  }

  public static RxEventBusFactory create(ApiHolder component) {
    return new RxEventBusFactory(component);
  }

  public static RxEventBus provideRxEventBus(ApiHolder instance) {
    // A null result throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideRxEventBus());
  }

  @Override
  public RxEventBus get() {
    return provideRxEventBus(component);
  }
}
