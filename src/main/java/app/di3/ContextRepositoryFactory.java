/*
 * Supplies a ContentGroupWithItemsDao via AppModule.provideContentGroupWithLoadableItemsDao,
 * passing a Context that contextProvider yields anew on each get(); the module method's name
 * differs from the returned type, so look it up by that name.
 */
package app.di3;

import android.content.Context;

import app.dao.ContentGroupWithItemsDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextRepositoryFactory implements Factory {
  private final AppModule module;

  private final Provider contextProvider;

  public ContextRepositoryFactory(AppModule module, Provider contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ContextRepositoryFactory create(AppModule module, Provider contextProvider) {
    return new ContextRepositoryFactory(module, contextProvider);
  }

  /**
   * Static form for callers already holding the module and a Context; a null result is turned into
   * a NullPointerException.
   */
  public static ContentGroupWithItemsDao provideContextRepository(AppModule instance, Context hardware) {
    return Preconditions.checkNotNullFromProvides(instance.provideContentGroupWithLoadableItemsDao(hardware));
  }

  @Override
  public ContentGroupWithItemsDao get() {
    return provideContextRepository(module, (Context) contextProvider.get());
  }
}
