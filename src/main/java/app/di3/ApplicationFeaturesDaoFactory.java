package app.di3;

import android.content.Context;
import app.dao.ApplicationFeaturesDao;
import d7.d_2;
import ta.a_2;

/**
 * Supplies ApplicationFeaturesDao from AppModule.provideApplicationFeaturesDao. The Context is
 * read from its provider on every get(), not captured when the factory is made.
 */
public final class ApplicationFeaturesDaoFactory implements d7.b_2<ApplicationFeaturesDao> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  public ApplicationFeaturesDaoFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ApplicationFeaturesDaoFactory create(AppModule module, a_2<Context> contextProvider) {
    return new ApplicationFeaturesDaoFactory(module, contextProvider);
  }

  public static ApplicationFeaturesDao provideApplicationFeaturesDao(AppModule module, Context context) {
    return d_2.d(module.provideApplicationFeaturesDao(context));
  }

  @Override
  public ApplicationFeaturesDao get() {
    return provideApplicationFeaturesDao(module, contextProvider.get());
  }
}
