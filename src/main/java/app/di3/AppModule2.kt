package app.di3

import android.content.Context
import app.ads.ConfigLoader
import at.apa.pdfwlclient.data.remote.MaintenanceApiService
import app.audio2.AudioPlaylistBuilder
import app.billing.BillingManager
import app.lorsanix.LorsaNixHelper
import app.audio.bus.MaintenanceBus
import app.audio.bus.RefreshDashboardBus
import app.audio.bus.StringMessageBus
import app.config.AppConfig
import app.config.DatabaseHelper
import app.config.LoginHelper
import app.config.PreferencesHelper
import dagger.Module
import dagger.Provides
import app.dao.AboSettingsDao
import app.dao.ApplicationFeaturesDao
import app.dao.BookmarkDao
import app.datamanager.AuthFlowLauncher
import app.datamanager.DataManager
import app.datamanager.MaintenanceManager
import app.network.HttpClientHolder
import download.OkHttpSingleDownloader
import app.issue.IssueContentParser
import app.issue.IssueLoaderManager
import app.issue.IssueXmlParser
import issue.open.AccessibilityAnnouncer
import issue.open.IssueDownloader
import issue.open.IssueOpenManager
import issue.open.IssueOpenManager2
import issue.open.IssueOpenManagerImpl
import app.network.NetworkHelper
import premium.PremiumContentChecker
import app.print.PrintHelper
import app.push.NotificationUtil
import app.rxbus.RxIssueCenterSpinnerBus
import app.rxbus.RxIssueClearBus
import app.rxbus.RxIssueFullyDownloadedBus
import app.rxbus.RxIssueReadableBus
import app.rxbus.RxPageReadyBus
import app.rxbus.RxSectionReadyBus
import app.stats.StatsManager
import app.util.ChangeLogParser
import app.util.DateUtil
import app.util.DeviceHelper
import app.util.FeedbackMailBuilder
import app.util.FirebaseCrashlyticsHelper
import app.util.ImageCache
import app.util.IssueFiles
import app.util.UrlHelper
import app.util.ViewUtils

/**
 * Every provider here is unscoped, so Dagger runs it again for each injection point and each
 * consumer gets its own instance. Dagger matches bindings by return type only, so method and
 * parameter names carry no meaning. A rename changes nothing, but changing a return type rebinds
 * it.
 */
@Module
class AppModule2 {

    /**
     * UrlHelper takes LoginHelper, so LoginHelper must never take UrlHelper. Dagger would reject
     * the resulting cycle at compile time.
     */
    @Provides
    fun provideUrlHelper(
        context: Context, dataManager: DataManager, preferencesHelper: PreferencesHelper,
        assetsHelper: AppConfig, loginHelper: LoginHelper, statsManager: StatsManager, dateUtil: DateUtil
    ): UrlHelper = UrlHelper(context, dataManager, preferencesHelper, assetsHelper, loginHelper, statsManager, dateUtil)

    @Provides
    fun provideContextHelper(context: Context): ViewUtils = ViewUtils(context)

    @Provides
    fun provideIssueXmlParser(dateUtil: DateUtil): IssueXmlParser = IssueXmlParser(dateUtil)

    @Provides
    fun provideAccessibilityHelper(context: Context): AccessibilityAnnouncer = AccessibilityAnnouncer(context)

    @Provides
    fun provideAssetsHelper(context: Context): AppConfig = AppConfig(context)

    @Provides
    fun provideFileDataManager(
        fileUtil: IssueFiles, dateUtil: DateUtil, dataManager: DataManager
    ): AudioPlaylistBuilder = AudioPlaylistBuilder(fileUtil, dateUtil, dataManager)

    @Provides
    fun provideAppSettingsManager(
        assetsHelper: AppConfig, urlHelper: UrlHelper, applicationFeaturesDao: ApplicationFeaturesDao, aboSettingsDao: AboSettingsDao
    ): AuthFlowLauncher = AuthFlowLauncher(assetsHelper, urlHelper, applicationFeaturesDao, aboSettingsDao)

    @Provides
    fun provideStatsTracker(
        context: Context, dataManager: DataManager, statsManager: StatsManager
    ): BillingManager = BillingManager(context, dataManager, statsManager)

    /**
     * LoginHelper takes LorsaNixHelper, so LorsaNixHelper must not take LoginHelper. That
     * would close the cycle LoginHelper -> LorsaNixHelper -> LoginHelper.
     */
    @Provides
    fun provideLorsaNixHelper(
        dataManager: DataManager, preferencesHelper: PreferencesHelper, dateUtil: DateUtil
    ): LorsaNixHelper = LorsaNixHelper(dataManager, preferencesHelper, dateUtil)

    @Provides
    fun provideDeviceInfoHelper(context: Context): ChangeLogParser = ChangeLogParser(context)

    /**
     * DateUtil feeds IssueXmlParser, LorsaNixHelper, AudioPlaylistBuilder and others, so none
     * of those may become a dependency of DateUtil.
     */
    @Provides
    fun provideDateUtil(context: Context, preferencesHelper: PreferencesHelper, databaseHelper: DatabaseHelper): DateUtil = DateUtil(context, preferencesHelper, databaseHelper)

    @Provides
    fun provideConfigLoader(): ConfigLoader = ConfigLoader()

    @Provides
    fun provideDeviceHelper(
        context: Context, preferencesHelper: PreferencesHelper
    ): DeviceHelper = DeviceHelper(context, preferencesHelper)

    @Provides
    fun provideDownloadHelper(
        fileUtil: IssueFiles, okHttpSingleDownloader: OkHttpSingleDownloader
    ): app.lorsanix.ImageCache = app.lorsanix.ImageCache(fileUtil, okHttpSingleDownloader)

    /**
     * Binds the IssueDownloader interface to IssueOpenManager. The last parameter is resolved by
     * its type RxIssueClearBus, whatever its name says.
     */
    @Provides
    fun provideDownloadManager(
        dataManager: DataManager, statsManager: StatsManager,
        issueDownloadManager: IssueLoaderManager, rxIssueReadableBus: RxIssueReadableBus,
        rxIssueFullyDownloadedBus: RxIssueFullyDownloadedBus, rxIssueDownloadFailedBus: RxIssueClearBus
    ): IssueDownloader = IssueOpenManager(
        dataManager, statsManager, issueDownloadManager, rxIssueReadableBus, rxIssueFullyDownloadedBus, rxIssueDownloadFailedBus
    )

    @Provides
    fun provideContentRepository(
        dataManager: DataManager, dateUtil: DateUtil, preferencesHelper: PreferencesHelper,
        fileUtil: IssueFiles, assetsHelper: AppConfig, loginHelper: LoginHelper
    ): FeedbackMailBuilder = FeedbackMailBuilder(dataManager, dateUtil, preferencesHelper, fileUtil, assetsHelper, loginHelper)

    @Provides
    fun provideFileUtil(context: Context): IssueFiles = IssueFiles(context)

    @Provides
    fun provideSessionManager(
        context: Context, dataManager: DataManager, deviceHelper: DeviceHelper,
        preferencesHelper: PreferencesHelper, assetsHelper: AppConfig, loginHelper: LoginHelper
    ): FirebaseCrashlyticsHelper = FirebaseCrashlyticsHelper(context, dataManager, deviceHelper, preferencesHelper, assetsHelper, loginHelper)

    /**
     * Constructor arguments are positional. dateUtil goes second and dataManager third, the
     * reverse of this method's parameter order.
     */
    @Provides
    fun provideIssueDownloader(
        downloadHelper: app.lorsanix.ImageCache, dataManager: DataManager, dateUtil: DateUtil
    ): ImageCache = ImageCache(downloadHelper, dateUtil, dataManager)

    /**
     * Exposes IssueOpenManager2 as the IssueOpenManagerImpl built below. Since nothing is scoped,
     * each IssueOpenManager2 request constructs a new IssueOpenManagerImpl, and with it a new
     * IssueDownloader.
     */
    @Provides
    fun provideDownloadController(
        impl: IssueOpenManagerImpl
    ): IssueOpenManager2 = impl

    @Provides
    fun provideIssueCenterController(
        context: Context, downloadManager: IssueDownloader, dataManager: DataManager,
        assetsHelper: AppConfig, preferencesHelper: PreferencesHelper, fileUtil: IssueFiles,
        loginHelper: LoginHelper, lorsaNixHelper: LorsaNixHelper, networkHelper: NetworkHelper,
        statsManager: StatsManager, rxIssueCenterSpinnerBus: RxIssueCenterSpinnerBus, bookmarkDao: BookmarkDao,
        accessibilityHelper: AccessibilityAnnouncer, notificationUtil: NotificationUtil, rxStringMessageBus: StringMessageBus
    ): IssueOpenManagerImpl = IssueOpenManagerImpl(
        context, downloadManager, dataManager, assetsHelper, preferencesHelper, fileUtil, loginHelper,
        lorsaNixHelper, networkHelper, statsManager, rxIssueCenterSpinnerBus, bookmarkDao, accessibilityHelper, notificationUtil, rxStringMessageBus
    )

    @Provides
    fun provideIssueReader(
        dataManager: DataManager, deviceHelper: DeviceHelper, dateUtil: DateUtil,
        rxIssueReadableBus: RxIssueReadableBus, rxPageReadyBus: RxPageReadyBus,
        rxSectionReadyBus: RxSectionReadyBus, issueXmlParser: IssueXmlParser
    ): IssueContentParser = IssueContentParser(
        dataManager, deviceHelper, dateUtil, rxIssueReadableBus, rxPageReadyBus, rxSectionReadyBus, issueXmlParser
    )

    @Provides
    fun provideLoginHelper(
        context: Context, dataManager: DataManager, statsManager: StatsManager,
        preferencesHelper: PreferencesHelper, assetsHelper: AppConfig, lorsaNixHelper: LorsaNixHelper,
        rxStringMessageBus: StringMessageBus, rxRefreshDashboardWidgetBus: RefreshDashboardBus
    ): LoginHelper = LoginHelper(
        context, dataManager, statsManager, preferencesHelper, assetsHelper, lorsaNixHelper, rxStringMessageBus, rxRefreshDashboardWidgetBus
    )

    @Provides
    fun provideMaintenanceRepository(
        rxMaintenanceBus: MaintenanceBus, preferencesHelper: PreferencesHelper, maintenanceApiService: MaintenanceApiService,
        databaseHelper: DatabaseHelper, assetsHelper: AppConfig
    ): MaintenanceManager = MaintenanceManager(rxMaintenanceBus, preferencesHelper, maintenanceApiService, databaseHelper, assetsHelper)

    /**
     * No dependencies. Each injection constructs a separate HttpClientHolder.
     */
    @Provides
    fun provideHttpClientHolder(): HttpClientHolder = HttpClientHolder()

    @Provides
    fun provideOkHttpSingleDownloader(): OkHttpSingleDownloader = OkHttpSingleDownloader()

    @Provides
    fun provideAuthManager(
        preferencesHelper: PreferencesHelper, dataManager: DataManager, loginHelper: LoginHelper
    ): PremiumContentChecker = PremiumContentChecker(preferencesHelper, dataManager, loginHelper)

    @Provides
    fun providePreferencesHelper(context: Context): PreferencesHelper = PreferencesHelper(context)

    @Provides
    fun provideAnalyticsHelper(statsManager: StatsManager): PrintHelper = PrintHelper(statsManager)

}
