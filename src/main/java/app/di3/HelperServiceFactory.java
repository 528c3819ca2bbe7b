/*
 * Supplies a DateUtil from AppModule2.provideDateUtil, which takes a Context, a PreferencesHelper
 * and a DatabaseHelper. get() pulls each from its provider on every call and passes them in that
 * fixed order; because the providers are raw, a wrongly wired one only shows up as a
 * ClassCastException there.
 */
package app.di3;

import android.content.Context;

import app.config.DatabaseHelper;
import app.config.PreferencesHelper;
import app.util.DateUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HelperServiceFactory implements Factory {
  private final AppModule2 module;

  private final Provider contextProvider;

  /**
   * Yields the PreferencesHelper, the second argument.
   */
  private final Provider configProvider;

  /**
   * Yields the DatabaseHelper, the third argument, even though provideHelperService names that
   * parameter preferenceHelper.
   */
  private final Provider sessionProvider;

  public HelperServiceFactory(AppModule2 module, Provider contextProvider, Provider configProvider,
      Provider sessionProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.sessionProvider = sessionProvider;
  }

  public static HelperServiceFactory create(AppModule2 module, Provider contextProvider,
      Provider configProvider, Provider sessionProvider) {
    return new HelperServiceFactory(module, contextProvider, configProvider, sessionProvider);
  }

  public static DateUtil provideHelperService(AppModule2 instance, Context hardware,
      PreferencesHelper preferencesHelper, DatabaseHelper preferenceHelper) {
    return Preconditions.checkNotNullFromProvides(instance.provideDateUtil(hardware, preferencesHelper, preferenceHelper));
  }

  @Override
  public DateUtil get() {
    return provideHelperService(module, (Context) contextProvider.get(),
        (PreferencesHelper) configProvider.get(), (DatabaseHelper) sessionProvider.get());
  }
}
