package app.di3;

import at.apa.pdfwlclient.data.remote.MaintenanceApiService;
import at.apa.pdfwlclient.data.remote.MaintenanceRetrofitHelper;
import app.config.DatabaseHelper;
import d7.d_2;
import ta.a_2;

/**
 * Builds the MaintenanceApiService from AppModule, combining a MaintenanceRetrofitHelper with the
 * DatabaseHelper. clientProvider and configProvider supply these two.
 */
public final class MaintenanceServiceFactory implements d7.b_2<MaintenanceApiService> {
  private final AppModule module;

  private final a_2<MaintenanceRetrofitHelper> clientProvider;

  private final a_2<DatabaseHelper> configProvider;

  public MaintenanceServiceFactory(AppModule module,
      a_2<MaintenanceRetrofitHelper> clientProvider,
      a_2<DatabaseHelper> configProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.configProvider = configProvider;
  }

  public static MaintenanceServiceFactory create(AppModule module,
      a_2<MaintenanceRetrofitHelper> clientProvider,
      a_2<DatabaseHelper> configProvider) {
    return new MaintenanceServiceFactory(module, clientProvider, configProvider);
  }

  public static MaintenanceApiService provideMaintenanceService(AppModule module,
      MaintenanceRetrofitHelper maintenanceRetrofitHelper, DatabaseHelper databaseHelper) {
    return d_2.d(module.provideMaintenanceApiService(maintenanceRetrofitHelper, databaseHelper));
  }

  @Override
  public MaintenanceApiService get() {
    // Both providers are read on every get(), so the module is asked again each time.
    return provideMaintenanceService(module, clientProvider.get(), configProvider.get());
  }
}
