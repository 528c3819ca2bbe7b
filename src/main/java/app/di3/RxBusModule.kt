/*
 * Builds the app's event bus objects for Dagger, each with no arguments. AppModule2 pulls them in
 * by type, so RxPageReadyBus, for example, reaches both IssueContentParser and PDFReaderPresenter.
 * That is how separate classes come to hold the very same bus.
 */
package app.di3

import app.audio.bus.AudioPlayerBus
import app.audio.bus.InternetStatusBus
import app.audio.bus.IssueDeletedBus
import app.audio.bus.IssueResponseBus
import app.audio.bus.IssueStatusBus
import app.audio.bus.MaintenanceBus
import app.audio.bus.RefreshDashboardBus
import app.audio.bus.StringMessageBus
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import app.rxbus.DownloadProgressBus
import app.rxbus.RxCloseIssueBus
import app.rxbus.RxDownloadFailedBus
import app.rxbus.RxIssueCenterSpinnerBus
import app.rxbus.RxIssueClearBus
import app.rxbus.RxIssueFullyDownloadedBus
import app.rxbus.RxIssueReadableBus
import app.rxbus.RxPageReadyBus
import app.rxbus.RxSectionReadyBus
import app.rxbus.RxSelectedIssueBus

/**
 * Each bus is a singleton, so a publisher and its subscribers share one instance and see the same
 * events.
 */
@Module
class RxBusModule {

    @Provides

    @Singleton
    fun provideRxNotificationBus(): InternetStatusBus = InternetStatusBus()

    @Provides

    @Singleton
    fun provideRxIssueCenterSpinnerBus(): RxIssueCenterSpinnerBus = RxIssueCenterSpinnerBus()

    /**
     * Returns RxIssueClearBus, which IssueOpenManager receives in the parameter named
     * rxIssueDownloadFailedBus.
     */
    @Provides
    @Singleton
    fun provideRxIssueDownloadFailedBus(): RxIssueClearBus = RxIssueClearBus()

    @Provides

    @Singleton
    fun provideRxIssueFullyDownloadedBus(): RxIssueFullyDownloadedBus = RxIssueFullyDownloadedBus()

    /**
     * IssueOpenManager, IssueContentParser and BookmarksPresenter share this bus.
     */
    @Provides

    @Singleton
    fun provideRxIssueReadableBus(): RxIssueReadableBus = RxIssueReadableBus()

    /**
     * Returns IssueResponseBus, consumed by DebugInfoScreenPresenter.
     */
    @Provides

    @Singleton
    fun provideRxRefreshBus(): IssueResponseBus = IssueResponseBus()

    /**
     * MaintenanceManager receives this instance.
     */
    @Provides

    @Singleton
    fun provideRxMaintenanceBus(): MaintenanceBus = MaintenanceBus()

    /**
     * Returns RxDownloadFailedBus, a different type from RxIssueClearBus, and PDFReaderPresenter
     * takes it.
     */
    @Provides

    @Singleton
    fun provideRxIssueBus(): RxDownloadFailedBus = RxDownloadFailedBus()

    @Provides

    @Singleton
    fun provideRxPageReadyBus(): RxPageReadyBus = RxPageReadyBus()

    /**
     * Returns DownloadProgressBus, shared by both reader presenters.
     */
    @Provides

    @Singleton
    fun provideRxIssueUpdateBus(): DownloadProgressBus = DownloadProgressBus()

    /**
     * LoginHelper receives this bus.
     */
    @Provides

    @Singleton
    fun provideRxRefreshDashboardWidgetBus(): RefreshDashboardBus = RefreshDashboardBus()

    /**
     * Returns RxCloseIssueBus, shared by both reader presenters.
     */
    @Provides

    @Singleton
    fun provideRxIssueSyncBus(): RxCloseIssueBus = RxCloseIssueBus()

    @Provides

    @Singleton
    fun provideRxSectionReadyBus(): RxSectionReadyBus = RxSectionReadyBus()

    @Provides

    @Singleton
    fun provideRxIssueDownloadBus(): IssueDeletedBus = IssueDeletedBus()

    @Provides

    @Singleton
    fun provideRxIssueStatusBus(): RxSelectedIssueBus = RxSelectedIssueBus()

    /**
     * Returns IssueStatusBus for DebugInfoScreenPresenter.
     */
    @Provides

    @Singleton
    fun provideRxSyncStatusBus(): IssueStatusBus = IssueStatusBus()

    /**
     * LoginHelper, IssueOpenManagerImpl and several presenters receive this StringMessageBus.
     */
    @Provides

    @Singleton
    fun provideRxStringMessageBus(): StringMessageBus = StringMessageBus()

    /**
     * Returns AudioPlayerBus, shared by PodcastPresenter and AudioPodcastPresenter.
     */
    @Provides

    @Singleton
    fun provideRxMessageBus(): AudioPlayerBus = AudioPlayerBus()

}
