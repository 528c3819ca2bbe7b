package app.di3;

import android.content.Context;
import app.dao.LoadableItemDao;
import d7.d_2;
import ta.a_2;

/**
 * Supplies LoadableItemDao from AppModule.provideLoadableItemDao. The Context is read from its
 * provider each time get() is called.
 */
public final class LoadableItemDaoFactory implements d7.b_2<LoadableItemDao> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  public LoadableItemDaoFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static LoadableItemDaoFactory create(AppModule module, a_2<Context> contextProvider) {
    return new LoadableItemDaoFactory(module, contextProvider);
  }

  public static LoadableItemDao provideLoadableItemDao(AppModule module, Context context) {
    return d_2.d(module.provideLoadableItemDao(context));
  }

  @Override
  public LoadableItemDao get() {
    return provideLoadableItemDao(module, contextProvider.get());
  }
}
