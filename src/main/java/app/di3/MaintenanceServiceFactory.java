/*
 * Produces a MaintenanceApiService from AppModule.provideMaintenanceApiService, given a
 * MaintenanceRetrofitHelper and a DatabaseHelper. get() takes one value from each provider, the
 * helper first. It relies on the static method to make the module call and reject a null service.
 */
package app.di3;

import at.apa.pdfwlclient.data.remote.MaintenanceApiService;
import at.apa.pdfwlclient.data.remote.MaintenanceRetrofitHelper;
import app.config.DatabaseHelper;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class MaintenanceServiceFactory implements Factory<MaintenanceApiService> {
  private final AppModule module;

  /**
   * Supplies the MaintenanceRetrofitHelper the service is built on.
   */
  private final Provider<MaintenanceRetrofitHelper> clientProvider;

  /**
   * Supplies the DatabaseHelper, the second argument to the module method.
   */
  private final Provider<DatabaseHelper> configProvider;

  public MaintenanceServiceFactory(AppModule module,
      Provider<MaintenanceRetrofitHelper> clientProvider,
      Provider<DatabaseHelper> configProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.configProvider = configProvider;
  }

  public static MaintenanceServiceFactory create(AppModule module,
      Provider<MaintenanceRetrofitHelper> clientProvider,
      Provider<DatabaseHelper> configProvider) {
    return new MaintenanceServiceFactory(module, clientProvider, configProvider);
  }

  public static MaintenanceApiService provideMaintenanceService(AppModule module,
      MaintenanceRetrofitHelper maintenanceRetrofitHelper, DatabaseHelper databaseHelper) {
    return Preconditions.checkNotNullFromProvides(module.provideMaintenanceApiService(maintenanceRetrofitHelper, databaseHelper));
  }

  @Override
  public MaintenanceApiService get() {
    return provideMaintenanceService(module, clientProvider.get(), configProvider.get());
  }
}
