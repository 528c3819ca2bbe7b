package app.di3;

import app.audio.bus.InternetStatusBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Exposes the ApiHolder's primary result as an InternetStatusBus. Each get() asks the holder again
 * rather than storing the value.
 */
public final class PrimaryResultFactory implements Factory {
  private final ApiHolder component;

  public PrimaryResultFactory(ApiHolder component) {
    this.component = component;
  }

  public static PrimaryResultFactory create(ApiHolder component) {
    return new PrimaryResultFactory(component);
  }

  public static InternetStatusBus providePrimaryResult(ApiHolder instance) {
    return Preconditions.checkNotNullFromProvides(instance.getPrimaryResult());
  }

  @Override
  public InternetStatusBus get() {
    return providePrimaryResult(component);
  }
}
