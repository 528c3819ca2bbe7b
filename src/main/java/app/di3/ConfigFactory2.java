/*
 * Supplies a RegionDao by calling AppModule.provideRegionDao with a Context taken from
 * contextProvider. get() repeats both steps on every call, and checkNotNullFromProvides turns a
 * null result from the module into a NullPointerException rather than returning it.
 */
package app.di3;

import android.content.Context;

import app.dao.RegionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigFactory2 implements Factory {
  private final AppModule module;

  private final Provider contextProvider;

  public ConfigFactory2(AppModule module, Provider contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ConfigFactory2 create(AppModule module, Provider contextProvider) {
    return new ConfigFactory2(module, contextProvider);
  }

  public static RegionDao provideConfig(AppModule instance, Context hardware) {
    return Preconditions.checkNotNullFromProvides(instance.provideRegionDao(hardware));
  }

  @Override
  public RegionDao get() {
    return provideConfig(module, (Context) contextProvider.get());
  }
}
