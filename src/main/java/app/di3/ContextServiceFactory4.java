/*
 * Supplies a RegionGroupDao from AppModule.provideRegionGroupDao, calling the module with a
 * Context read from contextProvider every time get() is invoked.
 */
package app.di3;

import android.content.Context;

import app.dao.RegionGroupDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextServiceFactory4 implements Factory {
  private final AppModule module;

  private final Provider contextProvider;

  public ContextServiceFactory4(AppModule module, Provider contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ContextServiceFactory4 create(AppModule module, Provider contextProvider) {
    return new ContextServiceFactory4(module, contextProvider);
  }

  /**
   * Works without an instance; the module's result passes through checkNotNullFromProvides, which
   * throws NullPointerException on null, so no null DAO is handed out.
   */
  public static RegionGroupDao provideContextService(AppModule instance, Context hardware) {
    return Preconditions.checkNotNullFromProvides(instance.provideRegionGroupDao(hardware));
  }

  @Override
  public RegionGroupDao get() {
    return provideContextService(module, (Context) contextProvider.get());
  }
}
