/*
 * Supplies a LorsaNixHelper from AppModule2.provideLorsaNixHelper, fed with a DataManager, a
 * PreferencesHelper and a DateUtil. The DateUtil parameter is the type HelperServiceFactory
 * produces.
 */
package app.di3;

import app.lorsanix.LorsaNixHelper;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.util.DateUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a LorsaNixHelper from three providers each time get() is called.
 */
public final class PlayerServiceFactory implements Factory {
  private final AppModule2 module;

  /**
   * Cast to DataManager in get(), the first value passed to the module.
   */
  private final Provider pdfProvider;

  /**
   * Cast to PreferencesHelper, the second value.
   */
  private final Provider settingsProvider;

  /**
   * Cast to DateUtil, the third value.
   */
  private final Provider helperProvider;

  public PlayerServiceFactory(AppModule2 module, Provider pdfProvider, Provider settingsProvider, Provider helperProvider) {
    this.module = module;
    this.pdfProvider = pdfProvider;
    this.settingsProvider = settingsProvider;
    this.helperProvider = helperProvider;
  }

  public static PlayerServiceFactory create(AppModule2 module, Provider pdfProvider, Provider settingsProvider, Provider helperProvider) {
    return new PlayerServiceFactory(module, pdfProvider, settingsProvider, helperProvider);
  }

  /**
   * A null from the module becomes a NullPointerException instead of a returned null.
   */
  public static LorsaNixHelper providePlayerService(AppModule2 instance, DataManager dataManager, PreferencesHelper preferencesHelper, DateUtil helper) {
    return Preconditions.checkNotNullFromProvides(instance.provideLorsaNixHelper(dataManager, preferencesHelper, helper));
  }

  @Override
  public LorsaNixHelper get() {
    return providePlayerService(module, (DataManager) pdfProvider.get(), (PreferencesHelper) settingsProvider.get(), (DateUtil) helperProvider.get());
  }
}
