/*
 * Exposes the Context held by ActivityProvider as an injectable binding. Each get() calls
 * provideContext on the module and rejects a null result with a NullPointerException.
 */
package app.di3;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final ActivityProvider module;

  public ContextFactory(ActivityProvider module) {
    this.module = module;
  }

  public static ContextFactory create(ActivityProvider module) {
    return new ContextFactory(module);
  }

  public static Context provideContext(ActivityProvider instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }

  @Override
  public Context get() {
    return provideContext(module);
  }
}
