/*
 * Supplies a MultishelfRowConfigDao. get() takes a Context from contextProvider and delegates to
 * the static provideMultishelfRowConfigDao, which calls the AppModule method of the same name.
 */
package app.di3;

import android.content.Context;
import app.dao.MultishelfRowConfigDao;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class MultishelfRowConfigDaoFactory implements Factory<MultishelfRowConfigDao> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public MultishelfRowConfigDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static MultishelfRowConfigDaoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new MultishelfRowConfigDaoFactory(module, contextProvider);
  }

  /**
   * A null from the module is rejected with NullPointerException; any other DAO is passed through
   * unchanged.
   */
  public static MultishelfRowConfigDao provideMultishelfRowConfigDao(AppModule module, Context context) {
    return Preconditions.checkNotNullFromProvides(module.provideMultishelfRowConfigDao(context));
  }

  @Override
  public MultishelfRowConfigDao get() {
    return provideMultishelfRowConfigDao(module, contextProvider.get());
  }
}
