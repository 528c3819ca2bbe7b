/*
 * Supplies the RxIssueCenterSpinnerBus from RxBusModule.provideRxIssueCenterSpinnerBus; get() asks
 * the module on every call and throws NullPointerException if it returns null.
 */
package app.di3;

import app.rxbus.RxIssueCenterSpinnerBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecondaryResultFactory implements Factory {
  private final RxBusModule component;

  public SecondaryResultFactory(RxBusModule component) {
    this.component = component;
  }

  public static SecondaryResultFactory create(RxBusModule component) {
    return new SecondaryResultFactory(component);
  }

  /**
   * Static form that bypasses the factory instance and applies the same null check.
   */
  public static RxIssueCenterSpinnerBus provideSecondaryResult(RxBusModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRxIssueCenterSpinnerBus());
  }

  @Override
  public RxIssueCenterSpinnerBus get() {
    return provideSecondaryResult(component);
  }
}
