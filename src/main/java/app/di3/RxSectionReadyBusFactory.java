/*
 * Provides the RxSectionReadyBus from RxBusModule.provideRxSectionReadyBus. ProcessorFactory2
 * takes this type among its inputs.
 */
package app.di3;

import app.rxbus.RxSectionReadyBus;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class RxSectionReadyBusFactory implements Factory<RxSectionReadyBus> {
  private final RxBusModule component;

  public RxSectionReadyBusFactory(RxBusModule component) {
    this.component = component;
  }

  public static RxSectionReadyBusFactory create(RxBusModule component) {
    return new RxSectionReadyBusFactory(component);
  }

  /**
   * Adds only a null check: it throws NullPointerException if the module returns null and returns
   * the bus otherwise.
   */
  public static RxSectionReadyBus provideRxSectionReadyBus(RxBusModule component) {
    return Preconditions.checkNotNullFromProvides(component.provideRxSectionReadyBus());
  }

  @Override
  public RxSectionReadyBus get() {
    return provideRxSectionReadyBus(component);
  }
}
