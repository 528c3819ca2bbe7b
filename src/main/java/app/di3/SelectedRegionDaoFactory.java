/*
 * Supplies a SelectedRegionDao. get() pulls a Context from contextProvider on every call and hands
 * it to the static provide method.
 */
package app.di3;

import android.content.Context;
import app.dao.SelectedRegionDao;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class SelectedRegionDaoFactory implements Factory<SelectedRegionDao> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public SelectedRegionDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static SelectedRegionDaoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new SelectedRegionDaoFactory(module, contextProvider);
  }

  /**
   * The DAO comes from AppModule.provideRegionLinkDao, not from a method named after
   * SelectedRegionDao. A null result throws NullPointerException.
   */
  public static SelectedRegionDao provideSelectedRegionDao(AppModule module, Context context) {
    return Preconditions.checkNotNullFromProvides(module.provideRegionLinkDao(context));
  }

  @Override
  public SelectedRegionDao get() {
    return provideSelectedRegionDao(module, contextProvider.get());
  }
}
