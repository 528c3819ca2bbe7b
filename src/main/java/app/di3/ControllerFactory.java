/*
 * Produces a LoginHelper from AppModule2.provideLoginHelper, which takes a Context, DataManager,
 * StatsManager, PreferencesHelper, AppConfig, LorsaNixHelper, StringMessageBus and
 * RefreshDashboardBus. The constructor only stores the eight providers, and nothing is resolved
 * until get(). get() asks every provider in declaration order and forwards the values to the
 * static provideController. That method null-checks the module's result, so get() either returns a
 * LoginHelper or throws NullPointerException.
 */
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
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class ControllerFactory implements Factory<LoginHelper> {
  private final AppModule2 module;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the DataManager, the argument that comes after the Context.
   */
  private final Provider<DataManager> configProvider;

  /**
   * Supplies the StatsManager.
   */
  private final Provider<StatsManager> executorProvider;

  /**
   * Supplies the PreferencesHelper.
   */
  private final Provider<PreferencesHelper> repositoryProvider;

  /**
   * Supplies the AppConfig.
   */
  private final Provider<AppConfig> useCaseProvider;

  /**
   * Supplies the LorsaNixHelper.
   */
  private final Provider<LorsaNixHelper> mapperProvider;

  /**
   * Supplies the StringMessageBus.
   */
  private final Provider<StringMessageBus> policyProvider;

  /**
   * Supplies the RefreshDashboardBus, the last argument to provideLoginHelper.
   */
  private final Provider<RefreshDashboardBus> settingsProvider;

  public ControllerFactory(AppModule2 module, Provider<Context> contextProvider,
      Provider<DataManager> configProvider, Provider<StatsManager> executorProvider,
      Provider<PreferencesHelper> repositoryProvider, Provider<AppConfig> useCaseProvider,
      Provider<LorsaNixHelper> mapperProvider, Provider<StringMessageBus> policyProvider,
      Provider<RefreshDashboardBus> settingsProvider) {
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

  public static ControllerFactory create(AppModule2 module, Provider<Context> contextProvider,
      Provider<DataManager> configProvider, Provider<StatsManager> executorProvider,
      Provider<PreferencesHelper> repositoryProvider, Provider<AppConfig> useCaseProvider,
      Provider<LorsaNixHelper> mapperProvider, Provider<StringMessageBus> policyProvider,
      Provider<RefreshDashboardBus> settingsProvider) {
    return new ControllerFactory(module, contextProvider, configProvider, executorProvider, repositoryProvider, useCaseProvider, mapperProvider, policyProvider, settingsProvider);
  }

  /**
   * Despite its name, it returns the LoginHelper built by provideLoginHelper. It can be called
   * directly when all eight dependencies are already at hand.
   */
  public static LoginHelper provideController(AppModule2 module, Context context,
      DataManager dataManager, StatsManager statsManager, PreferencesHelper preferencesHelper,
      AppConfig appConfig, LorsaNixHelper lorsaNixHelper,
      StringMessageBus stringMessageBus, RefreshDashboardBus refreshDashboardBus) {
    return Preconditions.checkNotNullFromProvides(module.provideLoginHelper(context, dataManager, statsManager, preferencesHelper, appConfig, lorsaNixHelper, stringMessageBus, refreshDashboardBus));
  }

  @Override
  public LoginHelper get() {
    return provideController(module, contextProvider.get(), configProvider.get(), executorProvider.get(), repositoryProvider.get(), useCaseProvider.get(), mapperProvider.get(), policyProvider.get(), settingsProvider.get());
  }
}
