package app.di3;

import app.rxbus.RxIssueCenterSpinnerBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Exposes the ApiHolder's secondary result, typed as RxIssueCenterSpinnerBus. Nothing is stored,
 * so every get() queries the holder again.
 */
public final class SecondaryResultFactory implements Factory {
  private final ApiHolder component;

  public SecondaryResultFactory(ApiHolder component) {
    this.component = component;
  }

  public static SecondaryResultFactory create(ApiHolder component) {
    return new SecondaryResultFactory(component);
  }

  public static RxIssueCenterSpinnerBus provideSecondaryResult(ApiHolder instance) {
    return Preconditions.checkNotNullFromProvides(instance.getSecondaryResult());
  }

  @Override
  public RxIssueCenterSpinnerBus get() {
    return provideSecondaryResult(component);
  }
}
