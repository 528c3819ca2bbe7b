/*
 * Wires the application-wide object graph for Dagger, and every provider here is a singleton
 * binding whose only Context is the Application given to the constructor. Remote services are
 * built in two steps: a helper singleton comes first, then the service is created from the
 * Retrofit instance that helper builds. Room DAOs are all taken from MpsRoomDb.getInstance and
 * bundled into DatabaseHelper, LocalDataSource and IssueModelDatabaseHelper, which feed
 * DataManager. DataManager in turn sits under IssueLoader, TtsPlayerManager and
 * AudioPlayerController, so Dagger creates the storage and network objects before anything that
 * loads issues or plays audio.
 */
package app.di3

import android.app.Application
import android.content.Context
import androidx.work.WorkManager
import app.audio.bus.InternetStatusBus
import app.audio.bus.IssueDeletedBus
import app.audio2.AudioPlayerController
import app.config.AppConfig
import app.config.DatabaseHelper
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.dao.AboSettingsDao
import app.dao.ApplicationFeaturesDao
import app.dao.ApplicationSettingsDao
import app.dao.BookmarkDao
import app.dao.BookmarkSuspendDao
import app.dao.CacheObjectDao
import app.dao.ClientUpdateInfoDao
import app.dao.ContentGroupDao
import app.dao.ContentGroupWithItemsDao
import app.dao.DashboardWidgetConfigDao
import app.dao.DeviceDao
import app.dao.DeviceSuspendDao
import app.dao.LoadableItemDao
import app.dao.MultishelfRowConfigDao
import app.dao.PodcastProgressDao
import app.dao.RegionDao
import app.dao.RegionGroupDao
import app.dao.RegionGroupWithRegionsDao
import app.dao.SelectedRegionDao
import app.datamanager.DataManager
import app.datamanager.LocalDataSource
import app.datamanager.MaintenanceManager
import app.network.HttpClientHolder
import app.error.ApaExceptionHandler
import app.issue.IssueContentParser
import app.issue.IssueLoader
import app.issue.IssueLoaderManager
import app.issue.DashboardPresenter
import app.dao.AddOnDao
import app.dao.BlockDao
import app.dao.IssueDao
import app.dao.NewsItemDao
import app.dao.PageDao
import app.dao.SectionDao
import app.dao.SubIssueDao
import app.network.NetworkHelper
import app.push.NotificationUtil
import app.rxbus.DownloadProgressBus
import app.rxbus.RxCloseIssueBus
import app.rxbus.RxDownloadFailedBus
import app.rxbus.RxIssueClearBus
import app.rxbus.RxIssueFullyDownloadedBus
import app.rxbus.RxSelectedIssueBus
import app.stats.StatsManager
import app.util.DateUtil
import app.util.DeviceHelper
import app.util.IssueFiles
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper
import at.apa.pdfwlclient.data.local.room.MpsRoomDb
import at.apa.pdfwlclient.data.remote.ApiService
import at.apa.pdfwlclient.data.remote.MaintenanceApiService
import at.apa.pdfwlclient.data.remote.MaintenanceRetrofitHelper
import at.apa.pdfwlclient.data.remote.OAuth2TokenApiRetrofitHelper
import at.apa.pdfwlclient.data.remote.OAuth2TokenApiService
import at.apa.pdfwlclient.data.remote.RemoteLogApiService
import at.apa.pdfwlclient.data.remote.RemoteLogRetrofitHelper
import at.apa.pdfwlclient.data.remote.RetrofitHelper
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The Application captured here backs every provider that needs a Context, either through
 * provideContext or as the argument to buildRetrofit, so nothing built in this module is tied to
 * an Activity's lifetime.
 */
@Module
class AppModule(private val application: Application) {

    /**
     * Built once per component from the application context and DateUtil; DataManager receives
     * this same instance.
     */
    @Provides
    @Singleton
    fun provideApaExceptionHandler(
        context: Context,
        dateUtil: DateUtil
    ): ApaExceptionHandler {
        return ApaExceptionHandler(
            context,
            dateUtil
        )
    }

    /**
     * Builds the main API from the singleton RetrofitHelper. Unlike the remote log and maintenance
     * services, it reads PreferencesHelper and AppConfig rather than DatabaseHelper. The Retrofit
     * object is not kept here, only the service created from it.
     */
    @Provides
    @Singleton
    fun provideApiService(
        retrofitHelper: RetrofitHelper,
        preferencesHelper: PreferencesHelper,
        assetsHelper: AppConfig
    ): ApiService {
        return retrofitHelper.buildRetrofit(application, preferencesHelper, assetsHelper)
            .create(ApiService::class.java)
    }

    /**
     * The helpers take no arguments, because the application and configuration are passed later to
     * buildRetrofit, and each helper then serves the one service built from it.
     */
    @Provides
    @Singleton fun provideRetrofitHelper(): RetrofitHelper {
        return RetrofitHelper()
    }

    @Provides
    @Singleton
    fun provideRemoteLogRetrofitHelper(): RemoteLogRetrofitHelper {
        return RemoteLogRetrofitHelper()
    }

    /**
     * The remote log and maintenance services are built alike, each from its own helper with the
     * application and DatabaseHelper. DatabaseHelper must therefore not depend on them, and its
     * provider below needs only DAOs, so there is no cycle.
     */
    @Provides
    @Singleton
    fun provideRemoteLogApiService(
        remoteLogRetrofitHelper: RemoteLogRetrofitHelper,
        databaseHelper: DatabaseHelper
    ): RemoteLogApiService {
        return remoteLogRetrofitHelper.buildRetrofit(application, databaseHelper)
            .create(RemoteLogApiService::class.java)
    }

    @Provides
    @Singleton
    fun provideMaintenanceRetrofitHelper(): MaintenanceRetrofitHelper {
        return MaintenanceRetrofitHelper()
    }

    @Provides
    @Singleton
    fun provideMaintenanceApiService(
        maintenanceRetrofitHelper: MaintenanceRetrofitHelper,
        databaseHelper: DatabaseHelper
    ): MaintenanceApiService {
        return maintenanceRetrofitHelper.buildRetrofit(application, databaseHelper)
            .create(MaintenanceApiService::class.java)
    }

    @Provides
    @Singleton
    fun provideOAuth2TokenApiRetrofitHelper(): OAuth2TokenApiRetrofitHelper {
        return OAuth2TokenApiRetrofitHelper()
    }

    /**
     * The token service is built from the application alone, so it depends on neither preferences
     * nor the database.
     */
    @Provides
    @Singleton
    fun provideOAuth2TokenApiService(
        oAuth2TokenApiRetrofitHelper: OAuth2TokenApiRetrofitHelper
    ): OAuth2TokenApiService {
        return oAuth2TokenApiRetrofitHelper.buildRetrofit(application)
            .create(OAuth2TokenApiService::class.java)
    }

    /**
     * DataManager joins the three API services, the three database facades, the buses and
     * WorkManager. Dagger ignores the order of these parameters, but the constructor is positional
     * and uses a different order: apaExceptionHandler comes first and workManager last. When
     * editing, keep each argument in its constructor slot.
     */
    @Provides
    @Singleton
    fun provideDataManager(
        apiService: ApiService,
        remoteLogApiService: RemoteLogApiService,
        preferencesHelper: PreferencesHelper,
        databaseHelper: DatabaseHelper,
        ktxDatabaseHelper: LocalDataSource,
        issueModelDatabaseHelper: IssueModelDatabaseHelper,
        dateUtil: DateUtil,
        assetsHelper: AppConfig,
        deviceHelper: DeviceHelper,
        apaExceptionHandler: ApaExceptionHandler,
        rxSendIssueDeletedStatusBus: IssueDeletedBus,
        maintenanceManager: MaintenanceManager,
        workManager: WorkManager,
        oAuth2TokenApiService: OAuth2TokenApiService,
        rxCloseIssueBus: RxCloseIssueBus,
        rxServiceBus: RxSelectedIssueBus
    ): DataManager {
        return DataManager(
            apaExceptionHandler,
            databaseHelper,
            ktxDatabaseHelper,
            dateUtil,
            issueModelDatabaseHelper,
            apiService,
            assetsHelper,
            deviceHelper,
            maintenanceManager,
            oAuth2TokenApiService,
            preferencesHelper,
            remoteLogApiService,
            rxCloseIssueBus,
            rxServiceBus,
            rxSendIssueDeletedStatusBus,
            workManager
        )
    }

    /**
     * DatabaseHelper gets nineteen DAOs, passed in the order they are declared;
     * contentGroupWithLoadableItemsDao is typed ContentGroupWithItemsDao, as provided further
     * down.
     */
    @Provides
    @Singleton
    fun provideDatabaseHelper(
        multishelfRowConfigDao: MultishelfRowConfigDao,
        dashboardWidgetConfigDao: DashboardWidgetConfigDao,
        regionDao: RegionDao,
        regionGroupDao: RegionGroupDao,
        regionGroupWithRegionsDao: RegionGroupWithRegionsDao,
        applicationSettingsDao: ApplicationSettingsDao,
        applicationFeaturesDao: ApplicationFeaturesDao,
        aboSettingsDao: AboSettingsDao,
        clientUpdateInfoDao: ClientUpdateInfoDao,
        deviceDao: DeviceDao,
        sectionDao: SectionDao,
        subIssueDao: SubIssueDao,
        newsItemDao: NewsItemDao,
        bookmarkDao: BookmarkDao,
        cacheObjectDao: CacheObjectDao,
        contentGroupDao: ContentGroupDao,
        loadableItemDao: LoadableItemDao,
        contentGroupWithLoadableItemsDao: ContentGroupWithItemsDao,
        podcastProgressDao: PodcastProgressDao
    ): DatabaseHelper {
        return DatabaseHelper(
            multishelfRowConfigDao,
            dashboardWidgetConfigDao,
            regionDao,
            regionGroupDao,
            regionGroupWithRegionsDao,
            applicationSettingsDao,
            applicationFeaturesDao,
            aboSettingsDao,
            clientUpdateInfoDao,
            deviceDao,
            sectionDao,
            subIssueDao,
            newsItemDao,
            bookmarkDao,
            cacheObjectDao,
            contentGroupDao,
            loadableItemDao,
            contentGroupWithLoadableItemsDao,
            podcastProgressDao
        )
    }

    /**
     * Bundles three DAOs into LocalDataSource, which DataManager takes as ktxDatabaseHelper. Here
     * deviceDao and regionDao are DeviceSuspendDao and SelectedRegionDao, supplied by
     * provideDeviceConfigDao and provideRegionLinkDao, not DeviceDao or RegionDao.
     */
    @Provides
    @Singleton
    fun provideKtxDatabaseHelper(
        deviceDao: DeviceSuspendDao,
        regionDao: SelectedRegionDao,
        bookmarkDao: BookmarkSuspendDao
    ): LocalDataSource {
        return LocalDataSource(
            deviceDao,
            regionDao,
            bookmarkDao
        )
    }

    /**
     * TtsPlayerManager shares the singleton DataManager with AudioPlayerController and
     * IssueLoader, so Dagger builds DataManager and StatsManager before it.
     */
    @Provides
    @Singleton
    fun provideTextToSpeechHelper(
        context: Context,
        preferencesHelper: PreferencesHelper,
        dataManager: DataManager,
        statsManager: StatsManager,
        deviceHelper: DeviceHelper,
        assetsHelper: AppConfig
    ): TtsPlayerManager {
        return TtsPlayerManager(
            context,
            preferencesHelper,
            dataManager,
            statsManager,
            deviceHelper,
            assetsHelper
        )
    }

    /**
     * WorkManager.getInstance returns the process-wide WorkManager for the application context;
     * DataManager receives it through this binding.
     */
    @Provides
    @Singleton
    fun provideWorkManager(context: Context): WorkManager {
        return WorkManager.getInstance(context)
    }

    /**
     * Dagger binds by return type only, so this provider supplies every injected
     * AudioPlayerController, built from the application context, DataManager and StatsManager.
     */
    @Provides
    @Singleton
    fun provideAudioManager(
        context: Context,
        dataManager: DataManager,
        statsManager: StatsManager
    ): AudioPlayerController {
        return AudioPlayerController(
            context,
            dataManager,
            statsManager
        )
    }

    /**
     * Supplies the one NotificationUtil, built with no arguments and bound by its return type.
     */
    @Provides
    @Singleton
    fun provideAudioPlaybackState(): NotificationUtil {
        return NotificationUtil()
    }

    /**
     * IssueLoader gets fourteen dependencies; in its constructor, fileUtil and issueParser come
     * before loginHelper, unlike in this parameter list. rxIssueDownloadFailedBus is an
     * RxIssueClearBus. It shares the RxCloseIssueBus and RxSelectedIssueBus bindings with
     * DataManager. The DashboardPresenter it takes as mainProgressManager is the singleton from
     * provideMainProgressManager.
     */
    @Provides
    @Singleton
    fun provideIssueLoader(
        context: Context,
        dataManager: DataManager,
        preferencesHelper: PreferencesHelper,
        okHttpIssueDownloader: HttpClientHolder,
        loginHelper: LoginHelper,
        fileUtil: IssueFiles,
        issueParser: IssueContentParser,
        statsManager: StatsManager,
        mainProgressManager: DashboardPresenter,
        rxCloseIssueBus: RxCloseIssueBus,
        rxPDFDownloadFailedBus: RxDownloadFailedBus,
        rxIssueDownloadFailedBus: RxIssueClearBus,
        rxIssueFullyDownloadedBus: RxIssueFullyDownloadedBus,
        rxIssueLoaderServiceBus: RxSelectedIssueBus
    ): IssueLoader {
        return IssueLoader(
            context,
            dataManager,
            preferencesHelper,
            okHttpIssueDownloader,
            fileUtil,
            issueParser,
            loginHelper,
            statsManager,
            mainProgressManager,
            rxCloseIssueBus,
            rxPDFDownloadFailedBus,
            rxIssueDownloadFailedBus,
            rxIssueFullyDownloadedBus,
            rxIssueLoaderServiceBus
        )
    }

    /**
     * DashboardPresenter needs only DownloadProgressBus, so it can be built before IssueLoader,
     * which depends on it.
     */
    @Provides
    @Singleton
    fun provideMainProgressManager(
        rxProgressBus: DownloadProgressBus): DashboardPresenter {
        return DashboardPresenter(rxProgressBus)
    }

    /**
     * IssueLoaderManager wraps the singleton IssueLoader and the same RxSelectedIssueBus binding
     * that IssueLoader and DataManager receive. FragmentModule hands this manager to every issue
     * adapter it creates.
     */
    @Provides
    @Singleton
    fun provideIssueLoaderService(
        issueLoader: IssueLoader,
        rxIssueLoaderServiceBus: RxSelectedIssueBus): IssueLoaderManager {
        return IssueLoaderManager(issueLoader, rxIssueLoaderServiceBus)
    }

    /**
     * Returns the NetworkHelper, built from the application context, AppConfig and
     * InternetStatusBus.
     */
    @Provides
    @Singleton
    fun provideAssetsManager(
        context: Context,
        assetsHelper: AppConfig,
        rxConnectionBus: InternetStatusBus
    ): NetworkHelper {
        return NetworkHelper(
            context,
            assetsHelper,
            rxConnectionBus
        )
    }

    @Provides
    @Singleton
    fun provideContext(): Context {
        return application
    }

    @Provides
    @Singleton
    fun provideAboSettingsDao(context: Context): AboSettingsDao {
        return MpsRoomDb.getInstance(context).aboSettingsDao()
    }

    @Provides
    @Singleton
    fun provideAddOnDao(context: Context): AddOnDao {
        return MpsRoomDb.getInstance(context).addOnDao()
    }

    @Provides
    @Singleton
    fun provideBlockDao(context: Context): BlockDao {
        return MpsRoomDb.getInstance(context).blockDao()
    }

    @Provides
    @Singleton
    fun provideBookmarkDao(context: Context): BookmarkDao {
        return MpsRoomDb.getInstance(context).bookmarkDao()
    }

    /**
     * BookmarkSuspendDao comes from bookmarkSuspendDao(), and LocalDataSource is its consumer
     * here.
     */
    @Provides
    @Singleton
    fun provideLorsaNixDao(context: Context): BookmarkSuspendDao {
        return MpsRoomDb.getInstance(context).bookmarkSuspendDao()
    }

    @Provides
    @Singleton
    fun provideCacheObjectDao(context: Context): CacheObjectDao {
        return MpsRoomDb.getInstance(context).cacheObjectDao()
    }

    @Provides
    @Singleton
    fun provideClientUpdateInfoDao(context: Context): ClientUpdateInfoDao {
        return MpsRoomDb.getInstance(context).clientUpdateInfoDao()
    }

    @Provides
    @Singleton
    fun provideContentGroupDao(context: Context): ContentGroupDao {
        return MpsRoomDb.getInstance(context).contentGroupDao()
    }

    @Provides
    @Singleton
    fun provideContentGroupWithLoadableItemsDao(context: Context): ContentGroupWithItemsDao {
        return MpsRoomDb.getInstance(context).contentGroupWithItemsDao()
    }

    @Provides
    @Singleton
    fun provideDashboardWidgetConfigDao(context: Context): DashboardWidgetConfigDao {
        return MpsRoomDb.getInstance(context).dashboardWidgetConfigDao()
    }

    @Provides
    @Singleton
    fun provideDeviceDao(context: Context): DeviceDao {
        return MpsRoomDb.getInstance(context).deviceDao()
    }

    /**
     * DeviceSuspendDao comes from deviceConfigDao(), and LocalDataSource takes it as deviceDao.
     */
    @Provides
    @Singleton
    fun provideDeviceConfigDao(context: Context): DeviceSuspendDao {
        return MpsRoomDb.getInstance(context).deviceConfigDao()
    }

    @Provides
    @Singleton
    fun provideIssueDao(context: Context): IssueDao {
        return MpsRoomDb.getInstance(context).issueDao()
    }

    /**
     * IssueModelDatabaseHelper receives both the database object and eight DAOs, passed in the
     * order they are declared. In this module it is the only consumer of the MpsRoomDb binding and
     * of IssueDao, PageDao, BlockDao and AddOnDao.
     */
    @Provides
    @Singleton
    fun provideIssueModelDatabaseHelper(
        mpsRoomDb: MpsRoomDb,
        issueDao: IssueDao,
        subIssueDao: SubIssueDao,
        pageDao: PageDao,
        newsItemDao: NewsItemDao,
        sectionDao: SectionDao,
        blockDao: BlockDao,
        addOnDao: AddOnDao,
        bookmarkDao: BookmarkDao
    ): IssueModelDatabaseHelper {
        return IssueModelDatabaseHelper(
            mpsRoomDb,
            issueDao,
            subIssueDao,
            pageDao,
            newsItemDao,
            sectionDao,
            blockDao,
            addOnDao,
            bookmarkDao
        )
    }

    @Provides
    @Singleton
    fun provideLoadableItemDao(context: Context): LoadableItemDao {
        return MpsRoomDb.getInstance(context).loadableItemDao()
    }

    @Provides
    @Singleton
    fun provideMultishelfRowConfigDao(context: Context): MultishelfRowConfigDao {
        return MpsRoomDb.getInstance(context).multishelfRowConfigDao()
    }

    @Provides
    @Singleton
    fun provideNewsItemDao(context: Context): NewsItemDao {
        return MpsRoomDb.getInstance(context).newsItemDao()
    }

    @Provides
    @Singleton
    fun provideApplicationFeaturesDao(context: Context): ApplicationFeaturesDao {
        return MpsRoomDb.getInstance(context).applicationFeaturesDao()
    }

    @Provides
    @Singleton
    fun provideApplicationSettingsDao(context: Context): ApplicationSettingsDao {
        return MpsRoomDb.getInstance(context).applicationSettingsDao()
    }

    @Provides
    @Singleton
    fun providePageDao(context: Context): PageDao {
        return MpsRoomDb.getInstance(context).pageDao()
    }

    @Provides
    @Singleton
    fun providePodcastProgressDao(context: Context): PodcastProgressDao {
        return MpsRoomDb.getInstance(context).podcastProgressDao()
    }

    @Provides
    @Singleton
    fun provideRegionDao(context: Context): RegionDao {
        return MpsRoomDb.getInstance(context).regionDao()
    }

    @Provides
    @Singleton
    fun provideRegionGroupDao(context: Context): RegionGroupDao {
        return MpsRoomDb.getInstance(context).regionGroupDao()
    }

    @Provides
    @Singleton
    fun provideRegionGroupWithRegionsDao(context: Context): RegionGroupWithRegionsDao {
        return MpsRoomDb.getInstance(context).regionGroupWithRegionsDao()
    }

    /**
     * SelectedRegionDao comes from selectedRegionDao(), and LocalDataSource takes it as regionDao.
     */
    @Provides
    @Singleton
    fun provideRegionLinkDao(context: Context): SelectedRegionDao {
        return MpsRoomDb.getInstance(context).selectedRegionDao()
    }

    @Provides
    @Singleton
    fun provideSectionDao(context: Context): SectionDao {
        return MpsRoomDb.getInstance(context).sectionDao()
    }

    @Provides
    @Singleton
    fun provideSubIssueDao(context: Context): SubIssueDao {
        return MpsRoomDb.getInstance(context).subIssueDao()
    }

    /**
     * The database binding itself, again obtained through getInstance with the application
     * context.
     */
    @Provides
    @Singleton
    fun provideMpsRoomDb(context: Context): MpsRoomDb {
        return MpsRoomDb.getInstance(context)
    }
}
