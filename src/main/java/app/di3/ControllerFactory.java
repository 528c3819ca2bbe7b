package app.di3;

import android.content.Context;
import app.audio.bus.RefreshDashboardBus;
import app.audio.bus.StringMessageBus;
import app.lorsanix.LorsaNixHelper;
import app.config.AppConfig;
import app.config.LoginHelper;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.stats.StatsManager;
import d7.d_2;
import ta.a_2;

/**
 * This factory yields a LoginHelper, built by AppModule2.provideLoginHelper. The field names do
 * not match what the fields hold; go by each provider's type parameter.
 */
public final class ControllerFactory implements d7.b_2<LoginHelper> {
  private final AppModule2 module;

  private final a_2<Context> contextProvider;

  private final a_2<DataManager> configProvider;

  private final a_2<StatsManager> executorProvider;

  private final a_2<PreferencesHelper> repositoryProvider;

  private final a_2<AppConfig> useCaseProvider;

  private final a_2<LorsaNixHelper> mapperProvider;

  private final a_2<StringMessageBus> policyProvider;

  private final a_2<RefreshDashboardBus> settingsProvider;

  public ControllerFactory(AppModule2 module, a_2<Context> contextProvider,
      a_2<DataManager> configProvider, a_2<StatsManager> executorProvider,
      a_2<PreferencesHelper> repositoryProvider, a_2<AppConfig> useCaseProvider,
      a_2<LorsaNixHelper> mapperProvider, a_2<StringMessageBus> policyProvider,
      a_2<RefreshDashboardBus> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.executorProvider = executorProvider;
    this.repositoryProvider = repositoryProvider;
    this.useCaseProvider = useCaseProvider;
    this.mapperProvider = mapperProvider;
    this.policyProvider = policyProvider;
    this.settingsProvider = settingsProvider;
  }

  public static ControllerFactory create(AppModule2 module, a_2<Context> contextProvider,
      a_2<DataManager> configProvider, a_2<StatsManager> executorProvider,
      a_2<PreferencesHelper> repositoryProvider, a_2<AppConfig> useCaseProvider,
      a_2<LorsaNixHelper> mapperProvider, a_2<StringMessageBus> policyProvider,
      a_2<RefreshDashboardBus> settingsProvider) {
    return new ControllerFactory(module, contextProvider, configProvider, executorProvider, repositoryProvider, useCaseProvider, mapperProvider, policyProvider, settingsProvider);
  }

  /**
   * Static form that takes resolved dependencies. Its order mirrors provideLoginHelper, and
   * because all eight types differ, a misordered call will not compile.
   */
  public static LoginHelper provideController(AppModule2 module, Context context,
      DataManager dataManager, StatsManager statsManager, PreferencesHelper preferencesHelper,
      AppConfig appConfig, LorsaNixHelper lorsaNixHelper,
      StringMessageBus stringMessageBus, RefreshDashboardBus refreshDashboardBus) {
    return d_2.d(module.provideLoginHelper(context, dataManager, statsManager, preferencesHelper, appConfig, lorsaNixHelper, stringMessageBus, refreshDashboardBus));
  }

  @Override
  public LoginHelper get() {
    // Every provider is called on each get(), so this class shares nothing between calls.
    return provideController(module, contextProvider.get(), configProvider.get(), executorProvider.get(), repositoryProvider.get(), useCaseProvider.get(), mapperProvider.get(), policyProvider.get(), settingsProvider.get());
  }
}
