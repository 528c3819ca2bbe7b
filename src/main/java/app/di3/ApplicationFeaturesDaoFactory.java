/*
 * Supplies an ApplicationFeaturesDao. get() fetches a Context from contextProvider and passes it
 * to AppModule.provideApplicationFeaturesDao through the static provide method.
 */
package app.di3;

import android.content.Context;
import app.dao.ApplicationFeaturesDao;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class ApplicationFeaturesDaoFactory implements Factory<ApplicationFeaturesDao> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ApplicationFeaturesDaoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ApplicationFeaturesDaoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ApplicationFeaturesDaoFactory(module, contextProvider);
  }

  /**
   * A null from the module is never returned, because Preconditions.checkNotNullFromProvides
   * throws NullPointerException instead. Whether each call yields a new DAO depends on the module
   * method.
   */
  public static ApplicationFeaturesDao provideApplicationFeaturesDao(AppModule module, Context context) {
    return Preconditions.checkNotNullFromProvides(module.provideApplicationFeaturesDao(context));
  }

  @Override
  public ApplicationFeaturesDao get() {
    return provideApplicationFeaturesDao(module, contextProvider.get());
  }
}
