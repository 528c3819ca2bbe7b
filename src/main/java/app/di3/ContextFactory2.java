/*
 * Supplies the Context returned by AppModule.provideContext, the same type the other AppModule
 * factories here read from their contextProvider; a null from the module raises
 * NullPointerException.
 */
package app.di3;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory2 implements Factory {
  private final AppModule module;

  public ContextFactory2(AppModule module) {
    this.module = module;
  }

  public static ContextFactory2 create(AppModule module) {
    return new ContextFactory2(module);
  }

  public static Context provideContext(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }

  @Override
  public Context get() {
    return provideContext(module);
  }
}
