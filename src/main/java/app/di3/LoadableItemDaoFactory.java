/*
 * Supplies a LoadableItemDao by passing a Context, drawn from contextProvider at each get(), to
 * AppModule.provideLoadableItemDao.
 */
package app.di3;

import android.content.Context;
import app.dao.LoadableItemDao;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class LoadableItemDaoFactory implements Factory<LoadableItemDao> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public LoadableItemDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static LoadableItemDaoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new LoadableItemDaoFactory(module, contextProvider);
  }

  /**
   * Because of the null check, a module that returns null shows up as a NullPointerException at
   * the call to get(), not later when the DAO is first used.
   */
  public static LoadableItemDao provideLoadableItemDao(AppModule module, Context context) {
    return Preconditions.checkNotNullFromProvides(module.provideLoadableItemDao(context));
  }

  @Override
  public LoadableItemDao get() {
    return provideLoadableItemDao(module, contextProvider.get());
  }
}
