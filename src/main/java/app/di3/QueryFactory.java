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
import d7.d_2;
import issue.open.AccessibilityAnnouncer;
import issue.open.IssueDownloader;
import issue.open.IssueOpenManagerImpl;
import ta.a_2;

/**
 * Builds an IssueOpenManagerImpl from AppModule2 and fifteen providers. The field names do not say
 * what each provider holds; the type parameter on each field does.
 */
public final class QueryFactory implements d7.b_2<IssueOpenManagerImpl> {
  private final AppModule2 module;

  private final a_2<Context> contextProvider;

  private final a_2<IssueDownloader> sessionProvider;

  private final a_2<DataManager> endpointProvider;

  private final a_2<AppConfig> layoutProvider;

  private final a_2<PreferencesHelper> navigationProvider;

  private final a_2<IssueFiles> cacheProvider;

  private final a_2<LoginHelper> loggerProvider;

  private final a_2<LorsaNixHelper> preferencesProvider;

  private final a_2<NetworkHelper> clockProvider;

  private final a_2<StatsManager> serializerProvider;

  private final a_2<RxIssueCenterSpinnerBus> executorProvider;

  private final a_2<BookmarkDao> settingsProvider;

  private final a_2<AccessibilityAnnouncer> repositoryProvider;

  private final a_2<NotificationUtil> mapperProvider;

  private final a_2<StringMessageBus> policyProvider;

  /**
   * The constructor and create take the same sixteen arguments in the same order. Keep the two
   * lists aligned when you add or remove a dependency.
   */
  public QueryFactory(AppModule2 module, a_2<Context> contextProvider,
      a_2<IssueDownloader> sessionProvider, a_2<DataManager> endpointProvider,
      a_2<AppConfig> layoutProvider, a_2<PreferencesHelper> navigationProvider,
      a_2<IssueFiles> cacheProvider, a_2<LoginHelper> loggerProvider,
      a_2<LorsaNixHelper> preferencesProvider, a_2<NetworkHelper> clockProvider,
      a_2<StatsManager> serializerProvider,
      a_2<RxIssueCenterSpinnerBus> executorProvider, a_2<BookmarkDao> settingsProvider,
      a_2<AccessibilityAnnouncer> repositoryProvider,
      a_2<NotificationUtil> mapperProvider, a_2<StringMessageBus> policyProvider) {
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

  public static QueryFactory create(AppModule2 module, a_2<Context> contextProvider,
      a_2<IssueDownloader> sessionProvider, a_2<DataManager> endpointProvider,
      a_2<AppConfig> layoutProvider, a_2<PreferencesHelper> navigationProvider,
      a_2<IssueFiles> cacheProvider, a_2<LoginHelper> loggerProvider,
      a_2<LorsaNixHelper> preferencesProvider, a_2<NetworkHelper> clockProvider,
      a_2<StatsManager> serializerProvider,
      a_2<RxIssueCenterSpinnerBus> executorProvider, a_2<BookmarkDao> settingsProvider,
      a_2<AccessibilityAnnouncer> repositoryProvider,
      a_2<NotificationUtil> mapperProvider, a_2<StringMessageBus> policyProvider) {
    return new QueryFactory(module, contextProvider, sessionProvider, endpointProvider, layoutProvider, navigationProvider, cacheProvider, loggerProvider, preferencesProvider, clockProvider, serializerProvider, executorProvider, settingsProvider, repositoryProvider, mapperProvider, policyProvider);
  }

  /**
   * Static form that takes dependencies already resolved. A caller that holds the instances can
   * build the manager without a factory.
   */
  public static IssueOpenManagerImpl provideQuery(AppModule2 module, Context context,
      IssueDownloader issueDownloader, DataManager dataManager, AppConfig appConfig,
      PreferencesHelper preferencesHelper, IssueFiles issueFiles, LoginHelper loginHelper,
      LorsaNixHelper lorsaNixHelper, NetworkHelper networkHelper, StatsManager statsManager,
      RxIssueCenterSpinnerBus rxIssueCenterSpinnerBus, BookmarkDao bookmarkDao,
      AccessibilityAnnouncer accessibilityAnnouncer, NotificationUtil notificationUtil,
      StringMessageBus stringMessageBus) {
    // Arguments must follow the order of provideIssueCenterController. Every parameter type here
    // is different, so a swapped pair fails to compile instead of wiring the wrong object.
    return d_2.d(module.provideIssueCenterController(context, issueDownloader, dataManager, appConfig, preferencesHelper, issueFiles, loginHelper, lorsaNixHelper, networkHelper, statsManager, rxIssueCenterSpinnerBus, bookmarkDao, accessibilityAnnouncer, notificationUtil, stringMessageBus));
  }

  @Override
  public IssueOpenManagerImpl get() {
    // Each provider's get() runs on every call, in declaration order. No result is kept, so
    // repeated calls ask the module again.
    return provideQuery(module, contextProvider.get(), sessionProvider.get(), endpointProvider.get(), layoutProvider.get(), navigationProvider.get(), cacheProvider.get(), loggerProvider.get(), preferencesProvider.get(), clockProvider.get(), serializerProvider.get(), executorProvider.get(), settingsProvider.get(), repositoryProvider.get(), mapperProvider.get(), policyProvider.get());
  }
}
