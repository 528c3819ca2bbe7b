package app.di3;

import android.content.Context;
import d7.d_2;
import addon.AddOnDao;
import ta.a_2;

/**
 * Supplies AddOnDao from AppModule.provideAddOnDao. The Context is fetched from its provider at
 * each get().
 */
public final class AddOnDaoFactory implements d7.b_2<AddOnDao> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  public AddOnDaoFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static AddOnDaoFactory create(AppModule module, a_2<Context> contextProvider) {
    return new AddOnDaoFactory(module, contextProvider);
  }

  public static AddOnDao provideAddOnDao(AppModule module, Context context) {
    return d_2.d(module.provideAddOnDao(context));
  }

  @Override
  public AddOnDao get() {
    return provideAddOnDao(module, contextProvider.get());
  }
}
