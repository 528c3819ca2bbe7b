/*
 * Builds an ApiService through AppModule.provideApiService from a RetrofitHelper, a
 * PreferencesHelper and an AppConfig. get() asks each of the three providers for a value, left to
 * right, and passes the values with the module to the static provider method, which null-checks
 * the result.
 */
package app.di3;

import at.apa.pdfwlclient.data.remote.ApiService;
import at.apa.pdfwlclient.data.remote.RetrofitHelper;
import app.config.AppConfig;
import app.config.PreferencesHelper;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class ApiServiceFactory2 implements Factory<ApiService> {
  private final AppModule module;

  private final Provider<RetrofitHelper> clientProvider;

  private final Provider<PreferencesHelper> settingsProvider;

  /**
   * Supplies the AppConfig, the third argument to provideApiService.
   */
  private final Provider<AppConfig> interceptorProvider;

  public ApiServiceFactory2(AppModule module, Provider<RetrofitHelper> clientProvider,
      Provider<PreferencesHelper> settingsProvider, Provider<AppConfig> interceptorProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.settingsProvider = settingsProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public static ApiServiceFactory2 create(AppModule module,
      Provider<RetrofitHelper> clientProvider, Provider<PreferencesHelper> settingsProvider,
      Provider<AppConfig> interceptorProvider) {
    return new ApiServiceFactory2(module, clientProvider, settingsProvider, interceptorProvider);
  }

  /**
   * The arguments follow the order provideApiService expects: helper, preferences, config. A null
   * result throws NullPointerException.
   */
  public static ApiService provideApiService(AppModule module, RetrofitHelper retrofitHelper,
      PreferencesHelper preferencesHelper, AppConfig appConfig) {
    return Preconditions.checkNotNullFromProvides(module.provideApiService(retrofitHelper, preferencesHelper, appConfig));
  }

  @Override
  public ApiService get() {
    return provideApiService(module, clientProvider.get(), settingsProvider.get(), interceptorProvider.get());
  }
}
