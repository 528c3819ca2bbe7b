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
import util.DateUtil;
import app.util.DeviceHelper;

import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper;
import at.apa.pdfwlclient.data.remote.ApiService;
import at.apa.pdfwlclient.data.remote.OAuth2TokenApiService;
import at.apa.pdfwlclient.data.remote.RemoteLogApiService;

import exception.AppExceptionHandler;

/**
 * Builds the DataManager from seventeen providers, each read anew on every get() call.
 */
public final class ViewModelsFactory implements d7.b_2 {
  private final AppModule module;

  private final ta.a_2 apiServiceProvider;

  private final ta.a_2 remoteLogApiServiceProvider;

  private final ta.a_2 preferencesHelperProvider;

  private final ta.a_2 databaseHelperProvider;

  private final ta.a_2 localDataSourceProvider;

  private final ta.a_2 issueModelDatabaseHelperProvider;

  private final ta.a_2 dateUtilProvider;

  private final ta.a_2 appConfigProvider;

  private final ta.a_2 deviceHelperProvider;

  private final ta.a_2 appExceptionHandlerProvider;

  private final ta.a_2 issueDeletedBusProvider;

  private final ta.a_2 maintenanceManagerProvider;

  private final ta.a_2 workManagerProvider;

  private final ta.a_2 oAuth2TokenApiServiceProvider;

  private final ta.a_2 rxCloseIssueBusProvider;

  private final ta.a_2 rxSelectedIssueBusProvider;

  /**
   * Only stores the providers. Nothing is fetched until get() runs.
   */
  public ViewModelsFactory(AppModule module, ta.a_2 apiServiceProvider,
      ta.a_2 remoteLogApiServiceProvider, ta.a_2 preferencesHelperProvider,
      ta.a_2 databaseHelperProvider, ta.a_2 localDataSourceProvider,
      ta.a_2 issueModelDatabaseHelperProvider, ta.a_2 dateUtilProvider,
      ta.a_2 appConfigProvider, ta.a_2 deviceHelperProvider,
      ta.a_2 appExceptionHandlerProvider,
      ta.a_2 issueDeletedBusProvider, ta.a_2 maintenanceManagerProvider,
      ta.a_2 workManagerProvider,
      ta.a_2 oAuth2TokenApiServiceProvider, ta.a_2 rxCloseIssueBusProvider,
      ta.a_2 rxSelectedIssueBusProvider) {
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
    // Every provider must yield the type it is cast to, or get() throws ClassCastException before
    // provideDataManager is called.
    return provide(module, (ApiService) apiServiceProvider.get(), (RemoteLogApiService) remoteLogApiServiceProvider.get(), (PreferencesHelper) preferencesHelperProvider.get(), (DatabaseHelper) databaseHelperProvider.get(), (LocalDataSource) localDataSourceProvider.get(), (IssueModelDatabaseHelper) issueModelDatabaseHelperProvider.get(), (DateUtil) dateUtilProvider.get(), (AppConfig) appConfigProvider.get(), (DeviceHelper) deviceHelperProvider.get(), (AppExceptionHandler) appExceptionHandlerProvider.get(), (IssueDeletedBus) issueDeletedBusProvider.get(), (MaintenanceManager) maintenanceManagerProvider.get(), (WorkManager) workManagerProvider.get(), (OAuth2TokenApiService) oAuth2TokenApiServiceProvider.get(), (RxCloseIssueBus) rxCloseIssueBusProvider.get(), (RxSelectedIssueBus) rxSelectedIssueBusProvider.get());
  }

  public static ViewModelsFactory create(AppModule module, ta.a_2 apiServiceProvider,
      ta.a_2 remoteLogApiServiceProvider, ta.a_2 preferencesHelperProvider,
      ta.a_2 databaseHelperProvider, ta.a_2 localDataSourceProvider,
      ta.a_2 issueModelDatabaseHelperProvider, ta.a_2 dateUtilProvider,
      ta.a_2 appConfigProvider, ta.a_2 deviceHelperProvider,
      ta.a_2 appExceptionHandlerProvider,
      ta.a_2 issueDeletedBusProvider, ta.a_2 maintenanceManagerProvider,
      ta.a_2 workManagerProvider,
      ta.a_2 oAuth2TokenApiServiceProvider, ta.a_2 rxCloseIssueBusProvider,
      ta.a_2 rxSelectedIssueBusProvider) {
    return new ViewModelsFactory(module, apiServiceProvider, remoteLogApiServiceProvider, preferencesHelperProvider, databaseHelperProvider, localDataSourceProvider, issueModelDatabaseHelperProvider, dateUtilProvider, appConfigProvider, deviceHelperProvider, appExceptionHandlerProvider, issueDeletedBusProvider, maintenanceManagerProvider, workManagerProvider, oAuth2TokenApiServiceProvider, rxCloseIssueBusProvider, rxSelectedIssueBusProvider);
  }

  /**
   * The parameter order here, in create and in the constructor must stay aligned with
   * provideDataManager. The providers carry no type, so a misordered one still compiles and fails
   * only at its cast in get().
   */
  public static DataManager provide(AppModule instance, ApiService apiService,
      RemoteLogApiService remoteLogApiService, PreferencesHelper preferencesHelper,
      DatabaseHelper databaseHelper, LocalDataSource localDataSource,
      IssueModelDatabaseHelper issueModelDatabaseHelper, DateUtil dateUtil, AppConfig appConfig,
      DeviceHelper deviceHelper, AppExceptionHandler appExceptionHandler,
      IssueDeletedBus issueDeletedBus, MaintenanceManager maintenanceManager,
      WorkManager workManager, OAuth2TokenApiService oAuth2TokenApiService,
      RxCloseIssueBus rxCloseIssueBus, RxSelectedIssueBus rxSelectedIssueBus) {
    return d7.d_2.d(instance.provideDataManager(apiService, remoteLogApiService, preferencesHelper, databaseHelper, localDataSource, issueModelDatabaseHelper, dateUtil, appConfig, deviceHelper, appExceptionHandler, issueDeletedBus, maintenanceManager, workManager, oAuth2TokenApiService, rxCloseIssueBus, rxSelectedIssueBus));
  }
}
