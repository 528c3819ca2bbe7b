/*
 * Supplies shared helpers, managers, parsers and download classes to the Dagger graph as
 * component-wide singletons, and builds screen presenters fresh on each request. Dagger fills each
 * provider's parameters from other bindings, including the buses of RxBusModule. That is how
 * IssueOpenManagerImpl and the presenters end up holding the same DataManager, LoginHelper and
 * StatsManager objects. Interface bindings sit over concrete ones, as in IssueOpenManager2 to
 * IssueOpenManagerImpl to IssueDownloader. Objects are built in dependency order, not in the order
 * declared here, and Dagger refuses to compile the graph if any chain of dependencies loops back
 * on itself.
 */
package app.di3

import android.content.Context
import accessibility.AccessibilityPresenter
import accessibility.AccessibilityShelfPresenter
import app.analytics.StatsFactory
import app.audio.bus.AudioPlayerBus
import app.audio.bus.IssueResponseBus
import app.audio.bus.IssueStatusBus
import app.bookmarks.BookmarksPresenter
import app.callback2.MainPresenter
import app.callback2.MainPresenter2
import app.dashboard.AudioPodcastPresenter
import app.dao.AddOnDao
import app.dao.BlockDao
import app.dao.NewsItemDao
import app.dao.SectionDao
import app.error.ApaExceptionHandler
import app.injection.PodcastPresenter
import app.issue.view.PDFReaderPresenter
import app.jalsano.JalsaNoPresenter
import app.jalsano.NativeIapPresenter
import app.presenter.MultiShelfPresenter
import app.region.RegionsFragmentPresenter
import app.rxbus.DownloadProgressBus
import app.rxbus.RxCloseIssueBus
import app.rxbus.RxDownloadFailedBus
import androidx.work.WorkManager
import articlereader.ArticleReaderPresenter
import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper
import content.LiveContentPresenter
import debuginfo.DebugInfoScreenPresenter
import fenlatro.FenlaTroPresenter
import newsticker.NewsTickerChannelsPresenter
import newsticker.NewsTickerPresenter
import slideshow.SlideshowPresenter
import splash.SplashPresenter
import zalnolor.ZalnoLorPresenter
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
import javax.inject.Singleton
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
 * Every provider here is a singleton, like those of AppModule, so all consumers share one
 * instance. Dagger matches bindings by return type only, so method and parameter names carry no
 * meaning. A rename changes nothing, but changing a return type rebinds it.
 */
@Module
class AppModule2 {

    /**
     * UrlHelper takes LoginHelper, StatsManager and DataManager, so none of those, nor anything
     * they depend on such as LorsaNixHelper, may take UrlHelper back. AuthFlowLauncher,
     * SplashPresenter and several presenters below reuse this one instance.
     */
    @Provides
    @Singleton
    fun provideUrlHelper(
        context: Context, dataManager: DataManager, preferencesHelper: PreferencesHelper,
        assetsHelper: AppConfig, loginHelper: LoginHelper, statsManager: StatsManager, dateUtil: DateUtil
    ): UrlHelper = UrlHelper(context, dataManager, preferencesHelper, assetsHelper, loginHelper, statsManager, dateUtil)

    /**
     * ViewUtils is built from Context alone, so it can be created before any other binding in this
     * module.
     */
    @Provides

    @Singleton
    fun provideContextHelper(context: Context): ViewUtils = ViewUtils(context)

    /**
     * IssueXmlParser is later passed to IssueContentParser, and both hold the same DateUtil
     * singleton.
     */
    @Provides

    @Singleton
    fun provideIssueXmlParser(dateUtil: DateUtil): IssueXmlParser = IssueXmlParser(dateUtil)

    /**
     * IssueOpenManagerImpl receives this AccessibilityAnnouncer. It needs only Context.
     */
    @Provides

    @Singleton
    fun provideAccessibilityHelper(context: Context): AccessibilityAnnouncer = AccessibilityAnnouncer(context)

    /**
     * AppConfig is built from Context alone and is injected into more than a dozen providers here,
     * among them UrlHelper, LoginHelper and MaintenanceManager. Giving it any of its consumers as
     * a dependency would create a cycle.
     */
    @Provides

    @Singleton
    fun provideAssetsHelper(context: Context): AppConfig = AppConfig(context)

    /**
     * PDFReaderPresenter and ArticleReaderPresenter both receive this same AudioPlaylistBuilder.
     */
    @Provides

    @Singleton
    fun provideFileDataManager(
        fileUtil: IssueFiles, dateUtil: DateUtil, dataManager: DataManager
    ): AudioPlaylistBuilder = AudioPlaylistBuilder(fileUtil, dateUtil, dataManager)

    /**
     * AuthFlowLauncher depends on UrlHelper, which in turn needs LoginHelper and StatsManager. The
     * first request for AuthFlowLauncher therefore builds that whole chain if it does not exist
     * yet.
     */
    @Provides

    @Singleton
    fun provideAppSettingsManager(
        assetsHelper: AppConfig, urlHelper: UrlHelper, applicationFeaturesDao: ApplicationFeaturesDao, aboSettingsDao: AboSettingsDao
    ): AuthFlowLauncher = AuthFlowLauncher(assetsHelper, urlHelper, applicationFeaturesDao, aboSettingsDao)

    /**
     * Binds BillingManager. JalsaNoPresenter receives this one shared instance every time a new
     * presenter is built.
     */
    @Provides

    @Singleton
    fun provideStatsTracker(
        context: Context, dataManager: DataManager, statsManager: StatsManager
    ): BillingManager = BillingManager(context, dataManager, statsManager)

    /**
     * LoginHelper takes LorsaNixHelper, so LorsaNixHelper must not take LoginHelper. That
     * would close the cycle LoginHelper -> LorsaNixHelper -> LoginHelper.
     */
    @Provides
    @Singleton
    fun provideLorsaNixHelper(
        dataManager: DataManager, preferencesHelper: PreferencesHelper, dateUtil: DateUtil
    ): LorsaNixHelper = LorsaNixHelper(dataManager, preferencesHelper, dateUtil)

    /**
     * ChangeLogParser needs only Context.
     */
    @Provides

    @Singleton
    fun provideDeviceInfoHelper(context: Context): ChangeLogParser = ChangeLogParser(context)

    /**
     * DateUtil feeds IssueXmlParser, LorsaNixHelper, AudioPlaylistBuilder and others, so none
     * of those may become a dependency of DateUtil.
     */
    @Provides
    @Singleton
    fun provideDateUtil(context: Context, preferencesHelper: PreferencesHelper, databaseHelper: DatabaseHelper): DateUtil = DateUtil(context, preferencesHelper, databaseHelper)

    @Provides

    @Singleton
    fun provideConfigLoader(): ConfigLoader = ConfigLoader()

    /**
     * FirebaseCrashlyticsHelper, IssueContentParser, SplashPresenter and ZalnoLorPresenter all
     * take DeviceHelper, so all four share this one instance.
     */
    @Provides

    @Singleton
    fun provideDeviceHelper(
        context: Context, preferencesHelper: PreferencesHelper
    ): DeviceHelper = DeviceHelper(context, preferencesHelper)

    /**
     * app.lorsanix.ImageCache is written fully qualified because app.util.ImageCache is imported.
     * The two are distinct types and therefore distinct bindings. The downloader comes from
     * provideOkHttpSingleDownloader below.
     */
    @Provides

    @Singleton
    fun provideDownloadHelper(
        fileUtil: IssueFiles, okHttpSingleDownloader: OkHttpSingleDownloader
    ): app.lorsanix.ImageCache = app.lorsanix.ImageCache(fileUtil, okHttpSingleDownloader)

    /**
     * Binds IssueDownloader to an IssueOpenManager. The parameter called rxIssueDownloadFailedBus
     * is typed RxIssueClearBus, so Dagger passes the RxIssueClearBus singleton from RxBusModule.
     * IssueOpenManagerImpl later receives this instance as its downloadManager.
     */
    @Provides
    @Singleton
    fun provideDownloadManager(
        dataManager: DataManager, statsManager: StatsManager,
        issueDownloadManager: IssueLoaderManager, rxIssueReadableBus: RxIssueReadableBus,
        rxIssueFullyDownloadedBus: RxIssueFullyDownloadedBus, rxIssueDownloadFailedBus: RxIssueClearBus
    ): IssueDownloader = IssueOpenManager(
        dataManager, statsManager, issueDownloadManager, rxIssueReadableBus, rxIssueFullyDownloadedBus, rxIssueDownloadFailedBus
    )

    /**
     * SplashPresenter and MainPresenter receive this FeedbackMailBuilder as feedbackHelper. It
     * depends on LoginHelper, so LoginHelper must never take FeedbackMailBuilder.
     */
    @Provides

    @Singleton
    fun provideContentRepository(
        dataManager: DataManager, dateUtil: DateUtil, preferencesHelper: PreferencesHelper,
        fileUtil: IssueFiles, assetsHelper: AppConfig, loginHelper: LoginHelper
    ): FeedbackMailBuilder = FeedbackMailBuilder(dataManager, dateUtil, preferencesHelper, fileUtil, assetsHelper, loginHelper)

    /**
     * IssueFiles needs only Context. It is injected into many providers here, including both image
     * caches, AudioPlaylistBuilder, IssueOpenManagerImpl and the reader and slideshow presenters.
     */
    @Provides

    @Singleton
    fun provideFileUtil(context: Context): IssueFiles = IssueFiles(context)

    /**
     * FirebaseCrashlyticsHelper requires DeviceHelper and LoginHelper, so both are constructed
     * before it.
     */
    @Provides

    @Singleton
    fun provideSessionManager(
        context: Context, dataManager: DataManager, deviceHelper: DeviceHelper,
        preferencesHelper: PreferencesHelper, assetsHelper: AppConfig, loginHelper: LoginHelper
    ): FirebaseCrashlyticsHelper = FirebaseCrashlyticsHelper(context, dataManager, deviceHelper, preferencesHelper, assetsHelper, loginHelper)

    /**
     * Builds app.util.ImageCache on top of the app.lorsanix.ImageCache singleton. The call passes
     * dateUtil before dataManager, the reverse of the parameter list. Dagger fills parameters by
     * type, so their declared order is free, but swapping the two call arguments would not compile
     * because the types differ.
     */
    @Provides
    @Singleton
    fun provideIssueDownloader(
        downloadHelper: app.lorsanix.ImageCache, dataManager: DataManager, dateUtil: DateUtil
    ): ImageCache = ImageCache(downloadHelper, dateUtil, dataManager)

    /**
     * Exposes IssueOpenManager2 as the IssueOpenManagerImpl built below.
     */
    @Provides
    @Singleton
    fun provideDownloadController(
        impl: IssueOpenManagerImpl
    ): IssueOpenManager2 = impl

    @Provides

    @Singleton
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

    /**
     * IssueContentParser shares RxIssueReadableBus with IssueOpenManager and BookmarksPresenter.
     * It also shares RxPageReadyBus with PDFReaderPresenter and RxSectionReadyBus with
     * ArticleReaderPresenter, so all of these hold the same bus objects.
     */
    @Provides

    @Singleton
    fun provideIssueReader(
        dataManager: DataManager, deviceHelper: DeviceHelper, dateUtil: DateUtil,
        rxIssueReadableBus: RxIssueReadableBus, rxPageReadyBus: RxPageReadyBus,
        rxSectionReadyBus: RxSectionReadyBus, issueXmlParser: IssueXmlParser
    ): IssueContentParser = IssueContentParser(
        dataManager, deviceHelper, dateUtil, rxIssueReadableBus, rxPageReadyBus, rxSectionReadyBus, issueXmlParser
    )

    /**
     * LoginHelper is taken by UrlHelper, FeedbackMailBuilder, PremiumContentChecker,
     * FirebaseCrashlyticsHelper and IssueOpenManagerImpl. Adding any of those to its parameters
     * would create a cycle. It also receives the RefreshDashboardBus singleton.
     */
    @Provides

    @Singleton
    fun provideLoginHelper(
        context: Context, dataManager: DataManager, statsManager: StatsManager,
        preferencesHelper: PreferencesHelper, assetsHelper: AppConfig, lorsaNixHelper: LorsaNixHelper,
        rxStringMessageBus: StringMessageBus, rxRefreshDashboardWidgetBus: RefreshDashboardBus
    ): LoginHelper = LoginHelper(
        context, dataManager, statsManager, preferencesHelper, assetsHelper, lorsaNixHelper, rxStringMessageBus, rxRefreshDashboardWidgetBus
    )

    /**
     * MaintenanceManager receives the MaintenanceBus singleton from RxBusModule along with
     * MaintenanceApiService and DatabaseHelper.
     */
    @Provides

    @Singleton
    fun provideMaintenanceRepository(
        rxMaintenanceBus: MaintenanceBus, preferencesHelper: PreferencesHelper, maintenanceApiService: MaintenanceApiService,
        databaseHelper: DatabaseHelper, assetsHelper: AppConfig
    ): MaintenanceManager = MaintenanceManager(rxMaintenanceBus, preferencesHelper, maintenanceApiService, databaseHelper, assetsHelper)

    /**
     * No dependencies.
     */
    @Provides
    @Singleton
    fun provideHttpClientHolder(): HttpClientHolder = HttpClientHolder()

    /**
     * OkHttpSingleDownloader takes no arguments. Its one instance is handed to
     * app.lorsanix.ImageCache.
     */
    @Provides

    @Singleton
    fun provideOkHttpSingleDownloader(): OkHttpSingleDownloader = OkHttpSingleDownloader()

    /**
     * NewsTickerPresenter receives this PremiumContentChecker as paidContentManager. Because it
     * depends on LoginHelper, it is built after LoginHelper.
     */
    @Provides

    @Singleton
    fun provideAuthManager(
        preferencesHelper: PreferencesHelper, dataManager: DataManager, loginHelper: LoginHelper
    ): PremiumContentChecker = PremiumContentChecker(preferencesHelper, dataManager, loginHelper)

    /**
     * PreferencesHelper is built from Context only and is a dependency of DateUtil, LoginHelper,
     * UrlHelper and many presenters, so it must not depend on any of them.
     */
    @Provides

    @Singleton
    fun providePreferencesHelper(context: Context): PreferencesHelper = PreferencesHelper(context)

    /**
     * PrintHelper is built from StatsManager alone.
     */
    @Provides

    @Singleton
    fun provideAnalyticsHelper(statsManager: StatsManager): PrintHelper = PrintHelper(statsManager)

    /**
     * StatsManager is injected into UrlHelper, LoginHelper, BillingManager, IssueOpenManager and
     * several presenters, so it must not depend on any of them. Its own inputs are StatsFactory,
     * DataManager and WorkManager.
     */
    @Provides
    @Singleton
    fun provideStatsManager(statsFactory: StatsFactory, dataManager: DataManager, workManager: WorkManager): StatsManager =
        StatsManager(statsFactory, dataManager, workManager)

    // Presenters are unscoped: each screen gets its own.

    @Provides
    fun provideSplashPresenter(
        dataManager: DataManager, preferencesHelper: PreferencesHelper, assetsHelper: AppConfig, deviceHelper: DeviceHelper,
        statsManager: StatsManager, fileUtil: IssueFiles, apaExceptionHandler: ApaExceptionHandler, workManager: WorkManager,
        urlHelper: UrlHelper, dateUtil: DateUtil, loginHelper: LoginHelper, feedbackHelper: FeedbackMailBuilder
    ): SplashPresenter = SplashPresenter(
        dataManager, preferencesHelper, assetsHelper, deviceHelper, statsManager, fileUtil, apaExceptionHandler, workManager,
        urlHelper, dateUtil, loginHelper, feedbackHelper
    )

    /**
     * Each injection creates a new MainPresenter, but its StringMessageBus, LoginHelper and
     * FeedbackMailBuilder are the singletons above, so those collaborators are shared with other
     * screens.
     */
    @Provides
    fun provideMainPresenter(
        dataManager: DataManager, rxStringMessageBus: StringMessageBus, preferencesHelper: PreferencesHelper, assetsHelper: AppConfig,
        fileUtil: IssueFiles, loginHelper: LoginHelper, feedbackHelper: FeedbackMailBuilder, dateUtil: DateUtil
    ): MainPresenter = MainPresenter(dataManager, rxStringMessageBus, preferencesHelper, assetsHelper, fileUtil, loginHelper, feedbackHelper, dateUtil)

    /**
     * MainPresenter2 is a separate type from MainPresenter and is built from only DataManager and
     * StringMessageBus.
     */
    @Provides
    fun provideMainPresenter2(dataManager: DataManager, messageBus: StringMessageBus): MainPresenter2 = MainPresenter2(dataManager, messageBus)

    /**
     * Both onboarding presenters have the simple name OnboardingPresenter but live in different
     * packages. Fully qualified return types keep them as two separate bindings.
     */
    @Provides
    fun provideOnboardingLoginPresenter(
        dataManager: DataManager, dateUtil: DateUtil, loginHelper: LoginHelper, assetsHelper: AppConfig
    ): app.onboarding.OnboardingPresenter = app.onboarding.OnboardingPresenter(dataManager, dateUtil, loginHelper, assetsHelper)

    /**
     * This app.onboarding2 variant depends on UrlHelper, which the app.onboarding variant above
     * does not take.
     */
    @Provides
    fun provideOnboardingPresenter(
        assetsHelper: AppConfig, preferencesHelper: PreferencesHelper, urlHelper: UrlHelper
    ): app.onboarding2.OnboardingPresenter = app.onboarding2.OnboardingPresenter(assetsHelper, preferencesHelper, urlHelper)

    /**
     * Each RegionsFragmentPresenter is new, while its DataManager, StringMessageBus and
     * StatsManager are shared singletons.
     */
    @Provides
    fun provideRegionsFragmentPresenter(
        dataManager: DataManager, rxStringMessageBus: StringMessageBus, statsManager: StatsManager
    ): RegionsFragmentPresenter = RegionsFragmentPresenter(dataManager, rxStringMessageBus, statsManager)

    /**
     * JalsaNoPresenter takes the BillingManager singleton bound by provideStatsTracker.
     */
    @Provides
    fun provideJalsaNoPresenter(dataManager: DataManager, billingManager: BillingManager, dateUtil: DateUtil): JalsaNoPresenter =
        JalsaNoPresenter(dataManager, billingManager, dateUtil)

    /**
     * NativeIapPresenter depends only on DataManager.
     */
    @Provides
    fun provideNativeIapPresenter(dataManager: DataManager): NativeIapPresenter = NativeIapPresenter(dataManager)

    /**
     * PodcastPresenter and AudioPodcastPresenter take the same two types, so both receive the one
     * AudioPlayerBus and the one UrlHelper.
     */
    @Provides
    fun providePodcastPresenter(urlHelper: UrlHelper, rxAudioPlayerObjectBus: AudioPlayerBus): PodcastPresenter =
        PodcastPresenter(urlHelper, rxAudioPlayerObjectBus)

    /**
     * Same dependencies as PodcastPresenter: a fresh presenter each time, holding the shared bus.
     */
    @Provides
    fun provideAudioPodcastPresenter(urlHelper: UrlHelper, rxAudioPlayerObjectBus: AudioPlayerBus): AudioPodcastPresenter =
        AudioPodcastPresenter(urlHelper, rxAudioPlayerObjectBus)

    /**
     * AccessibilityPresenter takes IssueModelDatabaseHelper, DateUtil and IssueFiles but no
     * DataManager.
     */
    @Provides
    fun provideAccessibilityPresenter(
        issueModelDatabaseHelper: IssueModelDatabaseHelper, dateUtil: DateUtil, fileUtil: IssueFiles
    ): AccessibilityPresenter = AccessibilityPresenter(issueModelDatabaseHelper, dateUtil, fileUtil)

    /**
     * AccessibilityShelfPresenter needs DataManager and DateUtil.
     */
    @Provides
    fun provideAccessibilityShelfPresenter(dataManager: DataManager, dateUtil: DateUtil): AccessibilityShelfPresenter =
        AccessibilityShelfPresenter(dataManager, dateUtil)

    /**
     * BookmarksPresenter takes both DatabaseHelper and IssueModelDatabaseHelper. It shares
     * RxIssueReadableBus with IssueOpenManager and IssueContentParser.
     */
    @Provides
    fun provideBookmarksPresenter(
        dataManager: DataManager, dateUtil: DateUtil, databaseHelper: DatabaseHelper, issueModelDatabaseHelper: IssueModelDatabaseHelper,
        preferencesHelper: PreferencesHelper, statsManager: StatsManager, rxStringMessageBus: StringMessageBus, rxIssueReadableBus: RxIssueReadableBus
    ): BookmarksPresenter = BookmarksPresenter(
        dataManager, dateUtil, databaseHelper, issueModelDatabaseHelper, preferencesHelper, statsManager, rxStringMessageBus, rxIssueReadableBus
    )

    /**
     * In this module only DebugInfoScreenPresenter takes IssueResponseBus and IssueStatusBus.
     */
    @Provides
    fun provideDebugInfoScreenPresenter(
        dataManager: DataManager, rxIssueResponseBus: IssueResponseBus, rxSetIssueActiveStatusBus: IssueStatusBus
    ): DebugInfoScreenPresenter = DebugInfoScreenPresenter(dataManager, rxIssueResponseBus, rxSetIssueActiveStatusBus)

    /**
     * LiveContentPresenter depends only on UrlHelper and AppConfig.
     */
    @Provides
    fun provideLiveContentPresenter(urlHelper: UrlHelper, assetsHelper: AppConfig): LiveContentPresenter =
        LiveContentPresenter(urlHelper, assetsHelper)

    /**
     * MultiShelfPresenter uses DataManager and PreferencesHelper.
     */
    @Provides
    fun provideMultiShelfPresenter(dataManager: DataManager, preferencesHelper: PreferencesHelper): MultiShelfPresenter =
        MultiShelfPresenter(dataManager, preferencesHelper)

    /**
     * NewsTickerChannelsPresenter takes LoginHelper and UrlHelper. Building it creates those
     * singletons if they do not exist yet.
     */
    @Provides
    fun provideNewsTickerChannelsPresenter(
        loginHelper: LoginHelper, dataManager: DataManager, preferencesHelper: PreferencesHelper, urlHelper: UrlHelper, assetsHelper: AppConfig
    ): NewsTickerChannelsPresenter = NewsTickerChannelsPresenter(loginHelper, dataManager, preferencesHelper, urlHelper, assetsHelper)

    /**
     * In this module NewsTickerPresenter is the only consumer of PremiumContentChecker.
     */
    @Provides
    fun provideNewsTickerPresenter(
        preferencesHelper: PreferencesHelper, urlHelper: UrlHelper, paidContentManager: PremiumContentChecker
    ): NewsTickerPresenter = NewsTickerPresenter(preferencesHelper, urlHelper, paidContentManager)

    /**
     * PDFReaderPresenter takes thirteen dependencies, passed in the same order as declared. Four
     * of them are buses: RxDownloadFailedBus, DownloadProgressBus, RxPageReadyBus and
     * RxCloseIssueBus.
     */
    @Provides
    fun providePDFReaderPresenter(
        dataManager: DataManager, assetsHelper: AppConfig, preferencesHelper: PreferencesHelper, issueModelDatabase: IssueModelDatabaseHelper,
        rxDownloadFailedBus: RxDownloadFailedBus, rxProgressBus: DownloadProgressBus, rxPageReadyBus: RxPageReadyBus, rxCloseIssueBus: RxCloseIssueBus,
        statsManager: StatsManager, fileUtil: IssueFiles, urlHelper: UrlHelper, blockDao: BlockDao, audioPlayerHelper: AudioPlaylistBuilder
    ): PDFReaderPresenter = PDFReaderPresenter(
        dataManager, assetsHelper, preferencesHelper, issueModelDatabase, rxDownloadFailedBus, rxProgressBus, rxPageReadyBus, rxCloseIssueBus,
        statsManager, fileUtil, urlHelper, blockDao, audioPlayerHelper
    )

    /**
     * ArticleReaderPresenter shares DownloadProgressBus and RxCloseIssueBus with
     * PDFReaderPresenter and RxSectionReadyBus with IssueContentParser. It also takes three DAOs.
     */
    @Provides
    fun provideArticleReaderPresenter(
        preferencesHelper: PreferencesHelper, issueModelDatabaseHelper: IssueModelDatabaseHelper, dataManager: DataManager, dateUtil: DateUtil,
        fileUtil: IssueFiles, rxProgressBus: DownloadProgressBus, rxCloseIssueBus: RxCloseIssueBus, rxSectionReadyBus: RxSectionReadyBus,
        audioPlayerHelper: AudioPlaylistBuilder, sectionsDao: SectionDao, newsItemDao: NewsItemDao, addOnDao: AddOnDao
    ): ArticleReaderPresenter = ArticleReaderPresenter(
        preferencesHelper, issueModelDatabaseHelper, dataManager, dateUtil, fileUtil, rxProgressBus, rxCloseIssueBus, rxSectionReadyBus,
        audioPlayerHelper, sectionsDao, newsItemDao, addOnDao
    )

    /**
     * The fully qualified parameter type selects the app.lorsanix.ImageCache binding, not
     * app.util.ImageCache.
     */
    @Provides
    fun provideSlideshowPresenter(
        downloadHelper: app.lorsanix.ImageCache, issueModelDatabaseHelper: IssueModelDatabaseHelper, fileUtil: IssueFiles
    ): SlideshowPresenter = SlideshowPresenter(downloadHelper, issueModelDatabaseHelper, fileUtil)

    /**
     * FenlaTroPresenter needs DataManager and PreferencesHelper.
     */
    @Provides
    fun provideFenlaTroPresenter(dataManager: DataManager, preferencesHelper: PreferencesHelper): FenlaTroPresenter =
        FenlaTroPresenter(dataManager, preferencesHelper)

    /**
     * ZalnoLorPresenter holds the shared DeviceHelper singleton.
     */
    @Provides
    fun provideZalnoLorPresenter(dataManager: DataManager, deviceHelper: DeviceHelper): ZalnoLorPresenter =
        ZalnoLorPresenter(dataManager, deviceHelper)

}
