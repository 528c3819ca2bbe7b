/*
 * Supplies an AboSettingsDao by passing a Context to AppModule.provideAboSettingsDao. get() takes
 * a fresh Context from its provider and delegates to the static provide method, which rejects a
 * null result.
 */
package app.di3;

import android.content.Context;
import app.dao.AboSettingsDao;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class AboSettingsDaoFactory implements Factory<AboSettingsDao> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AboSettingsDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static AboSettingsDaoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AboSettingsDaoFactory(module, contextProvider);
  }

  /**
   * Throws NullPointerException if the module method returns null, so a caller of get() never
   * receives null.
   */
  public static AboSettingsDao provideAboSettingsDao(AppModule module, Context context) {
    return Preconditions.checkNotNullFromProvides(module.provideAboSettingsDao(context));
  }

  @Override
  public AboSettingsDao get() {
    return provideAboSettingsDao(module, contextProvider.get());
  }
}
