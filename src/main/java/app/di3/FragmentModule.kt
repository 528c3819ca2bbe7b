/*
 * Supplies fragment-scoped objects derived from the fragment passed to the constructor: its host
 * activity, an @ActivityContext context, its LayoutInflater, and the screen adapters and callbacks
 * built on them. The activity and context come from requireActivity and requireContext, which
 * throw IllegalStateException while the fragment is not attached, so the component must be built
 * while it is attached. Issue adapters are made through a WidgetFactory that captures the scoped
 * dependencies once, and MultiShelfRowAdapter receives that factory when it is provided.
 */
package app.di3

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import app.audio.bus.AudioPlayerBus
import app.audio2.AudioPlaylistBuilder
import app.bookmarks.BookmarksActionModeCallback
import app.bookmarks.BookmarksAdapter
import app.util.DateUtil
import app.util.ViewUtils
import app.voucher.VoucherAdapter
import app.audio.bus.IssueDeletedBus
import app.audio.bus.IssueStatusBus
import app.audio.bus.StringMessageBus
import app.config.AppConfig
import app.config.PreferencesHelper
import app.issue.IssueLoaderManager
import app.issues.adapter.IssueItemAdapter
import app.issues.adapter.WidgetType
import app.rxbus.DownloadProgressBus
import app.rxbus.RxIssueCenterSpinnerBus
import app.rxbus.RxIssueReadableBus
import app.util.DeviceHelper
import app.widgets.WidgetFactory
import at.apa.pdfwlclient.data.model.DashboardWidget
import app.presenter.MultiShelfRowAdapter
import dagger.Module
import dagger.Provides
import issue.open.IssueOpenActivityHandler
import issue.open.IssueOpenManager2
import zalnolor.ZalnoLorActionModeCallback

@Module
class FragmentModule (private val fragment: Fragment) {

    @Provides
    @FragmentScope
    fun provideActivity(): Activity {
        return fragment.requireActivity()
    }

    @Provides
    @FragmentScope
    @ActivityContext
    fun provideContext(): Context {
        return fragment.requireContext()
    }

    @Provides
    @FragmentScope
    fun getFragment(): Fragment {
        return fragment
    }

    @Provides
    @FragmentScope
    fun provideLayoutInflater(): LayoutInflater {
        return fragment.layoutInflater
    }

    @Provides
    @FragmentScope
    fun provideReadingTimeTracker(
        @ActivityContext context: Context,
        dateUtil: DateUtil
    ): VoucherAdapter {
        return VoucherAdapter(context, dateUtil)
    }

    @Provides
    @FragmentScope
    fun provideImageLoader(
        @ActivityContext context: Context,
        viewUtil: ViewUtils
    ): ZalnoLorActionModeCallback {
        return ZalnoLorActionModeCallback(context, viewUtil)
    }

    @Provides
    @FragmentScope
    fun provideViewHolderFactory(): BookmarksAdapter {
        return BookmarksAdapter()
    }

    @Provides
    @FragmentScope
    fun provideViewHelper(@ActivityContext context: Context, viewUtil: ViewUtils): BookmarksActionModeCallback {
        return BookmarksActionModeCallback(context, viewUtil)
    }

    /**
     * IssueOpenActivityHandler receives the host Activity itself rather than the qualified
     * Context.
     */
    @Provides
    @FragmentScope
    fun provideIssueOpener(
        activity: Activity,
        issueOpenManager: IssueOpenManager2,
        audioPlayerHelper: AudioPlaylistBuilder,
        rxAudioPlayerObjectBus: AudioPlayerBus
    ): IssueOpenActivityHandler {
        return IssueOpenActivityHandler(activity, issueOpenManager, audioPlayerHelper, rxAudioPlayerObjectBus)
    }

    /**
     * Builds the issue adapters of this screen; the widget type and sizes are given per adapter.
     */
    @Provides
    @FragmentScope
    fun provideIssueItemAdapterFactory(
        @ActivityContext context: Context, layoutInflater: LayoutInflater, fragment: Fragment, deviceHelper: DeviceHelper,
        assetsHelper: AppConfig, dateUtil: DateUtil, preferencesHelper: PreferencesHelper, issueDownloadManager: IssueLoaderManager,
        rxProgressBus: DownloadProgressBus, rxIssueCenterSpinnerBus: RxIssueCenterSpinnerBus, rxIssueReadableBus: RxIssueReadableBus,
        rxSetIssueActiveStatusBus: IssueStatusBus, rxSendIssueDeletedStatusBus: IssueDeletedBus, rxStringMessageBus: StringMessageBus
    ): WidgetFactory = object : WidgetFactory {
        // Each call returns a new IssueItemAdapter. The per-row values come first and the captured
        // scoped objects follow, so all adapters of one fragment share those objects. For example,
        // create(type, 2, 120, 160, null) gives an adapter for row 2, sized 120 by 160, with no
        // dashboard widget.
        override fun create(
            type: WidgetType, rowPositionInMultiShelf: Int, issueWidth: Int, issueHeight: Int, dashboardWidget: DashboardWidget?
        ): IssueItemAdapter = IssueItemAdapter(
            type, rowPositionInMultiShelf, issueWidth, issueHeight, dashboardWidget, context, layoutInflater, fragment, deviceHelper,
            assetsHelper, dateUtil, preferencesHelper, issueDownloadManager, rxProgressBus, rxIssueCenterSpinnerBus, rxIssueReadableBus,
            rxSetIssueActiveStatusBus, rxSendIssueDeletedStatusBus, rxStringMessageBus
        )
    }

    /**
     * The row adapter gets the issue adapter factory before its first bind.
     */
    @Provides
    @FragmentScope
    fun provideMultiShelfRowAdapter(assetsHelper: AppConfig, viewUtil: ViewUtils, issueItemAdapterFactory: WidgetFactory): MultiShelfRowAdapter =
        MultiShelfRowAdapter(assetsHelper, viewUtil).apply { this.issueItemAdapterFactory = issueItemAdapterFactory }
}
