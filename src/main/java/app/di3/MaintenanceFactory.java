/*
 * Builds a MaintenanceManager through AppModule2.provideMaintenanceRepository from a
 * MaintenanceBus, a PreferencesHelper, a MaintenanceApiService, a DatabaseHelper and an AppConfig.
 * get() reads all five providers in that order, and the static provideMaintenance passes the
 * values on and null-checks what comes back. The field names do not match their types, so the
 * Provider type parameter shows which value each field supplies.
 */
package app.di3;

import app.audio.bus.MaintenanceBus;
import app.config.AppConfig;
import app.config.DatabaseHelper;
import app.config.PreferencesHelper;
import app.datamanager.MaintenanceManager;
import at.apa.pdfwlclient.data.remote.MaintenanceApiService;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class MaintenanceFactory implements Factory<MaintenanceManager> {
  private final AppModule2 module;

  /**
   * Supplies the MaintenanceBus, the first argument to provideMaintenanceRepository.
   */
  private final Provider<MaintenanceBus> settingsProvider;

  private final Provider<PreferencesHelper> repositoryProvider;

  /**
   * Supplies the MaintenanceApiService.
   */
  private final Provider<MaintenanceApiService> serviceProvider;

  /**
   * Supplies the DatabaseHelper.
   */
  private final Provider<DatabaseHelper> useCaseProvider;

  /**
   * Supplies the AppConfig, the last argument.
   */
  private final Provider<AppConfig> mapperProvider;

  public MaintenanceFactory(AppModule2 module, Provider<MaintenanceBus> settingsProvider,
      Provider<PreferencesHelper> repositoryProvider,
      Provider<MaintenanceApiService> serviceProvider, Provider<DatabaseHelper> useCaseProvider,
      Provider<AppConfig> mapperProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.repositoryProvider = repositoryProvider;
    this.serviceProvider = serviceProvider;
    this.useCaseProvider = useCaseProvider;
    this.mapperProvider = mapperProvider;
  }

  public static MaintenanceFactory create(AppModule2 module,
      Provider<MaintenanceBus> settingsProvider,
      Provider<PreferencesHelper> repositoryProvider,
      Provider<MaintenanceApiService> serviceProvider, Provider<DatabaseHelper> useCaseProvider,
      Provider<AppConfig> mapperProvider) {
    return new MaintenanceFactory(module, settingsProvider, repositoryProvider, serviceProvider, useCaseProvider, mapperProvider);
  }

  /**
   * Returns the MaintenanceManager the module builds. A null from the module throws
   * NullPointerException.
   */
  public static MaintenanceManager provideMaintenance(AppModule2 module,
      MaintenanceBus maintenanceBus, PreferencesHelper preferencesHelper,
      MaintenanceApiService maintenanceApiService, DatabaseHelper databaseHelper,
      AppConfig appConfig) {
    return Preconditions.checkNotNullFromProvides(module.provideMaintenanceRepository(maintenanceBus, preferencesHelper, maintenanceApiService, databaseHelper, appConfig));
  }

  @Override
  public MaintenanceManager get() {
    return provideMaintenance(module, settingsProvider.get(), repositoryProvider.get(), serviceProvider.get(), useCaseProvider.get(), mapperProvider.get());
  }
}
