package app.di3;

import android.content.Context;
import app.dao.MultishelfRowConfigDao;
import d7.d_2;
import ta.a_2;

/**
 * Supplies MultishelfRowConfigDao from AppModule.provideMultishelfRowConfigDao. The Context is
 * read from its provider on every get(), not captured at construction.
 */
public final class MultishelfRowConfigDaoFactory implements d7.b_2<MultishelfRowConfigDao> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  public MultishelfRowConfigDaoFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static MultishelfRowConfigDaoFactory create(AppModule module, a_2<Context> contextProvider) {
    return new MultishelfRowConfigDaoFactory(module, contextProvider);
  }

  public static MultishelfRowConfigDao provideMultishelfRowConfigDao(AppModule module, Context context) {
    return d_2.d(module.provideMultishelfRowConfigDao(context));
  }

  @Override
  public MultishelfRowConfigDao get() {
    return provideMultishelfRowConfigDao(module, contextProvider.get());
  }
}
