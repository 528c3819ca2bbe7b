/*
 * Builds the DataManager through AppModule.provideDataManager() from sixteen collaborators: API
 * services, preference and database helpers, a local data source, utilities, an exception handler,
 * a WorkManager and several event buses. get() resolves each raw Provider once per call, casts the
 * value and forwards everything to the static provide(), which rejects a null DataManager. The
 * fields hold only the module and the providers, so each get() calls the module again.
 */
package app.di3;

import androidx.work.WorkManager;

import app.config.AppConfig;
import app.config.DatabaseHelper;
import app.config.PreferencesHelper;
import app.datamanager.DataManager;
import app.datamanager.LocalDataSource;
import app.datamanager.MaintenanceManager;
import app.audio.bus.IssueDeletedBus;
import app.rxbus.RxCloseIssueBus;
import app.rxbus.RxSelectedIssueBus;
import app.util.DateUtil;
import app.util.DeviceHelper;

import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper;
import at.apa.pdfwlclient.data.remote.ApiService;
import at.apa.pdfwlclient.data.remote.OAuth2TokenApiService;
import at.apa.pdfwlclient.data.remote.RemoteLogApiService;

import app.error.ApaExceptionHandler;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViewModelsFactory implements Factory {
  /**
   * Module whose provideDataManager() receives all sixteen resolved values.
   */
  private final AppModule module;

  /**
   * This and the providers below are raw; the cast in get() is the only type check, failing with
   * ClassCastException.
   */
  private final Provider apiServiceProvider;

  private final Provider remoteLogApiServiceProvider;

  private final Provider preferencesHelperProvider;

  private final Provider databaseHelperProvider;

  private final Provider localDataSourceProvider;

  private final Provider issueModelDatabaseHelperProvider;

  private final Provider dateUtilProvider;

  private final Provider appConfigProvider;

  private final Provider deviceHelperProvider;

  /**
   * Its value is cast to ApaExceptionHandler in get().
   */
  private final Provider appExceptionHandlerProvider;

  private final Provider issueDeletedBusProvider;

  private final Provider maintenanceManagerProvider;

  /**
   * Its value is cast to androidx WorkManager in get().
   */
  private final Provider workManagerProvider;

  private final Provider oAuth2TokenApiServiceProvider;

  private final Provider rxCloseIssueBusProvider;

  private final Provider rxSelectedIssueBusProvider;

  /**
   * Parameters are positional and share one type, so the order must match the field list and
   * provide(): apiServiceProvider first, rxSelectedIssueBusProvider last.
   */
  public ViewModelsFactory(AppModule module, Provider apiServiceProvider,
      Provider remoteLogApiServiceProvider, Provider preferencesHelperProvider,
      Provider databaseHelperProvider, Provider localDataSourceProvider,
      Provider issueModelDatabaseHelperProvider, Provider dateUtilProvider,
      Provider appConfigProvider, Provider deviceHelperProvider,
      Provider appExceptionHandlerProvider,
      Provider issueDeletedBusProvider, Provider maintenanceManagerProvider,
      Provider workManagerProvider,
      Provider oAuth2TokenApiServiceProvider, Provider rxCloseIssueBusProvider,
      Provider rxSelectedIssueBusProvider) {
    // Nothing is validated here; a null provider fails only when get() dereferences it.
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
    this.remoteLogApiServiceProvider = remoteLogApiServiceProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
    this.databaseHelperProvider = databaseHelperProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.issueModelDatabaseHelperProvider = issueModelDatabaseHelperProvider;
    this.dateUtilProvider = dateUtilProvider;
    this.appConfigProvider = appConfigProvider;
    this.deviceHelperProvider = deviceHelperProvider;
    this.appExceptionHandlerProvider = appExceptionHandlerProvider;
    this.issueDeletedBusProvider = issueDeletedBusProvider;
    this.maintenanceManagerProvider = maintenanceManagerProvider;
    this.workManagerProvider = workManagerProvider;
    this.oAuth2TokenApiServiceProvider = oAuth2TokenApiServiceProvider;
    this.rxCloseIssueBusProvider = rxCloseIssueBusProvider;
    this.rxSelectedIssueBusProvider = rxSelectedIssueBusProvider;
  }

  @Override
  public DataManager get() {
    // Providers are read left to right; if one throws, the providers after it are not read and the
    // module is never called.
    return provide(module, (ApiService) apiServiceProvider.get(), (RemoteLogApiService) remoteLogApiServiceProvider.get(), (PreferencesHelper) preferencesHelperProvider.get(), (DatabaseHelper) databaseHelperProvider.get(), (LocalDataSource) localDataSourceProvider.get(), (IssueModelDatabaseHelper) issueModelDatabaseHelperProvider.get(), (DateUtil) dateUtilProvider.get(), (AppConfig) appConfigProvider.get(), (DeviceHelper) deviceHelperProvider.get(), (ApaExceptionHandler) appExceptionHandlerProvider.get(), (IssueDeletedBus) issueDeletedBusProvider.get(), (MaintenanceManager) maintenanceManagerProvider.get(), (WorkManager) workManagerProvider.get(), (OAuth2TokenApiService) oAuth2TokenApiServiceProvider.get(), (RxCloseIssueBus) rxCloseIssueBusProvider.get(), (RxSelectedIssueBus) rxSelectedIssueBusProvider.get());
  }

  /**
   * Same arguments and order as the constructor, for callers that prefer a factory method.
   */
  public static ViewModelsFactory create(AppModule module, Provider apiServiceProvider,
      Provider remoteLogApiServiceProvider, Provider preferencesHelperProvider,
      Provider databaseHelperProvider, Provider localDataSourceProvider,
      Provider issueModelDatabaseHelperProvider, Provider dateUtilProvider,
      Provider appConfigProvider, Provider deviceHelperProvider,
      Provider appExceptionHandlerProvider,
      Provider issueDeletedBusProvider, Provider maintenanceManagerProvider,
      Provider workManagerProvider,
      Provider oAuth2TokenApiServiceProvider, Provider rxCloseIssueBusProvider,
      Provider rxSelectedIssueBusProvider) {
    return new ViewModelsFactory(module, apiServiceProvider, remoteLogApiServiceProvider, preferencesHelperProvider, databaseHelperProvider, localDataSourceProvider, issueModelDatabaseHelperProvider, dateUtilProvider, appConfigProvider, deviceHelperProvider, appExceptionHandlerProvider, issueDeletedBusProvider, maintenanceManagerProvider, workManagerProvider, oAuth2TokenApiServiceProvider, rxCloseIssueBusProvider, rxSelectedIssueBusProvider);
  }

  /**
   * Worked order: apiService reaches provideDataManager() as its first argument, workManager as
   * its thirteenth and rxSelectedIssueBus as its sixteenth, exactly as listed here.
   */
  public static DataManager provide(AppModule instance, ApiService apiService,
      RemoteLogApiService remoteLogApiService, PreferencesHelper preferencesHelper,
      DatabaseHelper databaseHelper, LocalDataSource localDataSource,
      IssueModelDatabaseHelper issueModelDatabaseHelper, DateUtil dateUtil, AppConfig appConfig,
      DeviceHelper deviceHelper, ApaExceptionHandler appExceptionHandler,
      IssueDeletedBus issueDeletedBus, MaintenanceManager maintenanceManager,
      WorkManager workManager, OAuth2TokenApiService oAuth2TokenApiService,
      RxCloseIssueBus rxCloseIssueBus, RxSelectedIssueBus rxSelectedIssueBus) {
    // A null DataManager from the module raises NullPointerException here, so get() never returns
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideDataManager(apiService, remoteLogApiService, preferencesHelper, databaseHelper, localDataSource, issueModelDatabaseHelper, dateUtil, appConfig, deviceHelper, appExceptionHandler, issueDeletedBus, maintenanceManager, workManager, oAuth2TokenApiService, rxCloseIssueBus, rxSelectedIssueBus));
  }
}
