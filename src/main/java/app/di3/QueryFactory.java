/*
 * Builds an IssueOpenManagerImpl by calling AppModule2.provideIssueCenterController with fifteen
 * dependencies, from a Context and an IssueDownloader through to a NotificationUtil and a
 * StringMessageBus. The constructor only stores the fifteen providers. get() resolves all of them
 * on every call, in the order the fields are declared, and hands the values to the static
 * provideQuery. provideQuery null-checks the module's result, so a caller of get() receives either
 * a manager or a NullPointerException. Because every argument is evaluated before the call, an
 * exception from any provider stops the build before the module is reached.
 */
package app.di3;

import android.content.Context;
import app.audio.bus.StringMessageBus;
import app.config.AppConfig;
import app.config.LoginHelper;
import app.config.PreferencesHelper;
import app.dao.BookmarkDao;
import app.lorsanix.LorsaNixHelper;
import app.datamanager.DataManager;
import app.network.NetworkHelper;
import app.push.NotificationUtil;
import app.rxbus.RxIssueCenterSpinnerBus;
import app.stats.StatsManager;
import app.util.IssueFiles;
import dagger.internal.Preconditions;
import issue.open.AccessibilityAnnouncer;
import issue.open.IssueDownloader;
import issue.open.IssueOpenManagerImpl;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class QueryFactory implements Factory<IssueOpenManagerImpl> {
  private final AppModule2 module;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the IssueDownloader, the argument that comes after the Context.
   */
  private final Provider<IssueDownloader> sessionProvider;

  /**
   * Supplies the DataManager.
   */
  private final Provider<DataManager> endpointProvider;

  /**
   * Supplies the AppConfig.
   */
  private final Provider<AppConfig> layoutProvider;

  /**
   * Supplies the PreferencesHelper.
   */
  private final Provider<PreferencesHelper> navigationProvider;

  /**
   * Supplies the IssueFiles.
   */
  private final Provider<IssueFiles> cacheProvider;

  /**
   * Supplies the LoginHelper, the type ControllerFactory in this package produces.
   */
  private final Provider<LoginHelper> loggerProvider;

  /**
   * Supplies the LorsaNixHelper.
   */
  private final Provider<LorsaNixHelper> preferencesProvider;

  /**
   * Supplies the NetworkHelper.
   */
  private final Provider<NetworkHelper> clockProvider;

  /**
   * Supplies the StatsManager.
   */
  private final Provider<StatsManager> serializerProvider;

  /**
   * Supplies the RxIssueCenterSpinnerBus.
   */
  private final Provider<RxIssueCenterSpinnerBus> executorProvider;

  /**
   * Supplies the BookmarkDao.
   */
  private final Provider<BookmarkDao> settingsProvider;

  /**
   * Supplies the AccessibilityAnnouncer.
   */
  private final Provider<AccessibilityAnnouncer> repositoryProvider;

  /**
   * Supplies the NotificationUtil.
   */
  private final Provider<NotificationUtil> mapperProvider;

  /**
   * Supplies the StringMessageBus, the last argument and the type StringMessageBusFactory
   * produces.
   */
  private final Provider<StringMessageBus> policyProvider;

  public QueryFactory(AppModule2 module, Provider<Context> contextProvider,
      Provider<IssueDownloader> sessionProvider, Provider<DataManager> endpointProvider,
      Provider<AppConfig> layoutProvider, Provider<PreferencesHelper> navigationProvider,
      Provider<IssueFiles> cacheProvider, Provider<LoginHelper> loggerProvider,
      Provider<LorsaNixHelper> preferencesProvider, Provider<NetworkHelper> clockProvider,
      Provider<StatsManager> serializerProvider,
      Provider<RxIssueCenterSpinnerBus> executorProvider, Provider<BookmarkDao> settingsProvider,
      Provider<AccessibilityAnnouncer> repositoryProvider,
      Provider<NotificationUtil> mapperProvider, Provider<StringMessageBus> policyProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sessionProvider = sessionProvider;
    this.endpointProvider = endpointProvider;
    this.layoutProvider = layoutProvider;
    this.navigationProvider = navigationProvider;
    this.cacheProvider = cacheProvider;
    this.loggerProvider = loggerProvider;
    this.preferencesProvider = preferencesProvider;
    this.clockProvider = clockProvider;
    this.serializerProvider = serializerProvider;
    this.executorProvider = executorProvider;
    this.settingsProvider = settingsProvider;
    this.repositoryProvider = repositoryProvider;
    this.mapperProvider = mapperProvider;
    this.policyProvider = policyProvider;
  }

  public static QueryFactory create(AppModule2 module, Provider<Context> contextProvider,
      Provider<IssueDownloader> sessionProvider, Provider<DataManager> endpointProvider,
      Provider<AppConfig> layoutProvider, Provider<PreferencesHelper> navigationProvider,
      Provider<IssueFiles> cacheProvider, Provider<LoginHelper> loggerProvider,
      Provider<LorsaNixHelper> preferencesProvider, Provider<NetworkHelper> clockProvider,
      Provider<StatsManager> serializerProvider,
      Provider<RxIssueCenterSpinnerBus> executorProvider, Provider<BookmarkDao> settingsProvider,
      Provider<AccessibilityAnnouncer> repositoryProvider,
      Provider<NotificationUtil> mapperProvider, Provider<StringMessageBus> policyProvider) {
    return new QueryFactory(module, contextProvider, sessionProvider, endpointProvider, layoutProvider, navigationProvider, cacheProvider, loggerProvider, preferencesProvider, clockProvider, serializerProvider, executorProvider, settingsProvider, repositoryProvider, mapperProvider, policyProvider);
  }

  /**
   * Despite its name, it returns the IssueOpenManagerImpl built by provideIssueCenterController.
   * The fifteen parameters follow that method's order, so code holding every dependency can call
   * it without providers.
   */
  public static IssueOpenManagerImpl provideQuery(AppModule2 module, Context context,
      IssueDownloader issueDownloader, DataManager dataManager, AppConfig appConfig,
      PreferencesHelper preferencesHelper, IssueFiles issueFiles, LoginHelper loginHelper,
      LorsaNixHelper lorsaNixHelper, NetworkHelper networkHelper, StatsManager statsManager,
      RxIssueCenterSpinnerBus rxIssueCenterSpinnerBus, BookmarkDao bookmarkDao,
      AccessibilityAnnouncer accessibilityAnnouncer, NotificationUtil notificationUtil,
      StringMessageBus stringMessageBus) {
    return Preconditions.checkNotNullFromProvides(module.provideIssueCenterController(context, issueDownloader, dataManager, appConfig, preferencesHelper, issueFiles, loginHelper, lorsaNixHelper, networkHelper, statsManager, rxIssueCenterSpinnerBus, bookmarkDao, accessibilityAnnouncer, notificationUtil, stringMessageBus));
  }

  @Override
  public IssueOpenManagerImpl get() {
    return provideQuery(module, contextProvider.get(), sessionProvider.get(), endpointProvider.get(), layoutProvider.get(), navigationProvider.get(), cacheProvider.get(), loggerProvider.get(), preferencesProvider.get(), clockProvider.get(), serializerProvider.get(), executorProvider.get(), settingsProvider.get(), repositoryProvider.get(), mapperProvider.get(), policyProvider.get());
  }
}
