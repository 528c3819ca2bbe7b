/*
 * Supplies the ConfigLoader from AppModule2.provideConfigLoader, needing no other inputs; a null
 * result throws NullPointerException instead of being returned.
 */
package app.di3;

import app.ads.ConfigLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ResultFactory2 implements Factory {
  private final AppModule2 module;

  public ResultFactory2(AppModule2 module) {
    this.module = module;
  }

  public static ResultFactory2 create(AppModule2 module) {
    return new ResultFactory2(module);
  }

  public static ConfigLoader provideResult(AppModule2 instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideConfigLoader());
  }

  @Override
  public ConfigLoader get() {
    return provideResult(module);
  }
}
