package app.di3;

import android.content.Context;
import app.dao.AboSettingsDao;
import d7.d_2;
import ta.a_2;

/**
 * Supplies AboSettingsDao from AppModule.provideAboSettingsDao. The Context is read from its
 * provider on every get().
 */
public final class AboSettingsDaoFactory implements d7.b_2<AboSettingsDao> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  public AboSettingsDaoFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static AboSettingsDaoFactory create(AppModule module, a_2<Context> contextProvider) {
    return new AboSettingsDaoFactory(module, contextProvider);
  }

  public static AboSettingsDao provideAboSettingsDao(AppModule module, Context context) {
    return d_2.d(module.provideAboSettingsDao(context));
  }

  @Override
  public AboSettingsDao get() {
    return provideAboSettingsDao(module, contextProvider.get());
  }
}
