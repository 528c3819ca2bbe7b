/*
 * Supplies FirebaseCrashlyticsHelper by calling AppModule2.provideSessionManager with a Context
 * and five helper objects, all fetched from providers at each get(). The static
 * provideFirebaseCrashlyticsHelper holds the module call plus Dagger's null check, and get() only
 * gathers the arguments for it. The factory holds providers rather than instances, so it never
 * shares a helper between calls on its own.
 */
package app.di3;

import android.content.Context;

import app.config.AppConfig;
import app.config.LoginHelper;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.util.DeviceHelper;
import app.util.FirebaseCrashlyticsHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FirebaseCrashlyticsHelperFactory implements Factory<FirebaseCrashlyticsHelper> {
  private final AppModule2 module;

  /**
   * Source of the Context, which is read first on each call, ahead of the other providers.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<DeviceHelper> deviceHelperProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  private final Provider<AppConfig> appConfigProvider;

  private final Provider<LoginHelper> loginHelperProvider;

  public FirebaseCrashlyticsHelperFactory(AppModule2 module, Provider<Context> contextProvider,
      Provider<DataManager> dataManagerProvider, Provider<DeviceHelper> deviceHelperProvider,
      Provider<PreferencesHelper> preferencesHelperProvider, Provider<AppConfig> appConfigProvider,
      Provider<LoginHelper> loginHelperProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.deviceHelperProvider = deviceHelperProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
    this.appConfigProvider = appConfigProvider;
    this.loginHelperProvider = loginHelperProvider;
  }

  public static FirebaseCrashlyticsHelperFactory create(AppModule2 module, Provider<Context> contextProvider,
      Provider<DataManager> dataManagerProvider, Provider<DeviceHelper> deviceHelperProvider,
      Provider<PreferencesHelper> preferencesHelperProvider, Provider<AppConfig> appConfigProvider,
      Provider<LoginHelper> loginHelperProvider) {
    return new FirebaseCrashlyticsHelperFactory(module, contextProvider, dataManagerProvider, deviceHelperProvider, preferencesHelperProvider, appConfigProvider, loginHelperProvider);
  }

  public static FirebaseCrashlyticsHelper provideFirebaseCrashlyticsHelper(AppModule2 instance, Context context,
      DataManager dataManager, DeviceHelper deviceHelper, PreferencesHelper preferencesHelper,
      AppConfig appConfig, LoginHelper loginHelper) {
    // The module method's name differs from the returned type, so renaming either one means
    // updating this call. The null check turns a null return into an immediate
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSessionManager(context, dataManager, deviceHelper, preferencesHelper, appConfig, loginHelper));
  }

  @Override
  public FirebaseCrashlyticsHelper get() {
    // Each call makes one get() per dependency before the module runs.
    return provideFirebaseCrashlyticsHelper(module, contextProvider.get(), dataManagerProvider.get(), deviceHelperProvider.get(), preferencesHelperProvider.get(), appConfigProvider.get(), loginHelperProvider.get());
  }
}
