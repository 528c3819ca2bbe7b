package app.di3;

import at.apa.pdfwlclient.data.remote.ApiService;
import at.apa.pdfwlclient.data.remote.RetrofitHelper;
import app.config.AppConfig;
import app.config.PreferencesHelper;
import d7.d_2;
import ta.a_2;

/**
 * Builds ApiService from AppModule using a RetrofitHelper, the PreferencesHelper and the
 * AppConfig. interceptorProvider supplies the AppConfig.
 */
public final class ApiServiceFactory2 implements d7.b_2<ApiService> {
  private final AppModule module;

  private final a_2<RetrofitHelper> clientProvider;

  private final a_2<PreferencesHelper> settingsProvider;

  private final a_2<AppConfig> interceptorProvider;

  public ApiServiceFactory2(AppModule module, a_2<RetrofitHelper> clientProvider,
      a_2<PreferencesHelper> settingsProvider, a_2<AppConfig> interceptorProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.settingsProvider = settingsProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public static ApiServiceFactory2 create(AppModule module,
      a_2<RetrofitHelper> clientProvider, a_2<PreferencesHelper> settingsProvider,
      a_2<AppConfig> interceptorProvider) {
    return new ApiServiceFactory2(module, clientProvider, settingsProvider, interceptorProvider);
  }

  public static ApiService provideApiService(AppModule module, RetrofitHelper retrofitHelper,
      PreferencesHelper preferencesHelper, AppConfig appConfig) {
    // Arguments follow the order of provideApiService. The three types differ, so a swap does not
    // compile.
    return d_2.d(module.provideApiService(retrofitHelper, preferencesHelper, appConfig));
  }

  @Override
  public ApiService get() {
    // All three providers are read on each get().
    return provideApiService(module, clientProvider.get(), settingsProvider.get(), interceptorProvider.get());
  }
}
