/*
 * Supplies a RegionGroupWithRegionsDao from AppModule.provideRegionGroupWithRegionsDao, reading
 * the Context from contextProvider each time get() runs.
 */
package app.di3;

import android.content.Context;

import app.dao.RegionGroupWithRegionsDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextDatabaseFactory implements Factory {
  private final AppModule module;

  private final Provider contextProvider;

  public ContextDatabaseFactory(AppModule module, Provider contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ContextDatabaseFactory create(AppModule module, Provider contextProvider) {
    return new ContextDatabaseFactory(module, contextProvider);
  }

  /**
   * Usable without a factory instance; like get(), it throws NullPointerException when the module
   * method returns null, so callers never receive a null DAO.
   */
  public static RegionGroupWithRegionsDao provideContextDatabase(AppModule instance, Context hardware) {
    return Preconditions.checkNotNullFromProvides(instance.provideRegionGroupWithRegionsDao(hardware));
  }

  @Override
  public RegionGroupWithRegionsDao get() {
    // The raw Provider's value is cast to Context, so a provider of another type fails here with
    // ClassCastException.
    return provideContextDatabase(module, (Context) contextProvider.get());
  }
}
