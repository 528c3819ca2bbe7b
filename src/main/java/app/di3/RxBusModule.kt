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
 * These providers carry no scope, so each injection point receives a new bus object. A publisher
 * and a subscriber see the same events only when they are handed the same instance.
 */
@Module
class RxBusModule {

    @Provides
    fun provideRxNotificationBus(): InternetStatusBus = InternetStatusBus()

    @Provides
    fun provideRxIssueCenterSpinnerBus(): RxIssueCenterSpinnerBus = RxIssueCenterSpinnerBus()

    /**
     * Method names do not match the returned bus types. Dagger resolves buses by type, so
     * consumers request RxIssueClearBus here.
     */
    @Provides
    fun provideRxIssueDownloadFailedBus(): RxIssueClearBus = RxIssueClearBus()

    @Provides
    fun provideRxIssueFullyDownloadedBus(): RxIssueFullyDownloadedBus = RxIssueFullyDownloadedBus()

    @Provides
    fun provideRxIssueReadableBus(): RxIssueReadableBus = RxIssueReadableBus()

    @Provides
    fun provideRxRefreshBus(): IssueResponseBus = IssueResponseBus()

    @Provides
    fun provideRxMaintenanceBus(): MaintenanceBus = MaintenanceBus()

    @Provides
    fun provideRxIssueBus(): RxDownloadFailedBus = RxDownloadFailedBus()

    @Provides
    fun provideRxPageReadyBus(): RxPageReadyBus = RxPageReadyBus()

    @Provides
    fun provideRxIssueUpdateBus(): DownloadProgressBus = DownloadProgressBus()

    @Provides
    fun provideRxRefreshDashboardWidgetBus(): RefreshDashboardBus = RefreshDashboardBus()

    @Provides
    fun provideRxIssueSyncBus(): RxCloseIssueBus = RxCloseIssueBus()

    @Provides
    fun provideRxSectionReadyBus(): RxSectionReadyBus = RxSectionReadyBus()

    @Provides
    fun provideRxIssueDownloadBus(): IssueDeletedBus = IssueDeletedBus()

    @Provides
    fun provideRxIssueStatusBus(): RxSelectedIssueBus = RxSelectedIssueBus()

    @Provides
    fun provideRxSyncStatusBus(): IssueStatusBus = IssueStatusBus()

    @Provides
    fun provideRxStringMessageBus(): StringMessageBus = StringMessageBus()

    @Provides
    fun provideRxMessageBus(): AudioPlayerBus = AudioPlayerBus()

}
