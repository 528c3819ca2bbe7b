/*
 * Dagger module for one DialogFragment, providing its host activity, its layout inflater and the
 * fragment itself, all under @PerDialog. Its main output is a WidgetFactory. The factory captures
 * the injected services and buses once, when it is provided, and create combines them with
 * per-call layout values to build each IssueItemAdapter. An IssueOpenActivityHandler is also built
 * against the resolved host activity.
 */
package app.di3

import android.app.Activity
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.audio.bus.AudioPlayerBus
import app.audio2.AudioPlaylistBuilder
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
import app.util.DateUtil
import app.util.DeviceHelper
import app.widgets.WidgetFactory
import at.apa.pdfwlclient.data.model.DashboardWidget
import dagger.Module
import dagger.Provides
import issue.open.IssueOpenActivityHandler
import issue.open.IssueOpenManager2

@Module
class DialogFragmentProvider(private val dialogFragment: DialogFragment) {

    @Provides
    @PerDialog
    fun getActivity(): Activity {
        // requireActivity throws IllegalStateException if the fragment is not attached when
        // Activity is first requested. Because the binding is scoped, that first activity is then
        // reused for the rest of this component.
        return dialogFragment.requireActivity()
    }

    @Provides
    @PerDialog
    fun provideIssueOpener(activity: Activity, issueOpenManager: IssueOpenManager2, audioPlayerHelper: AudioPlaylistBuilder, rxAudioPlayerObjectBus: AudioPlayerBus): IssueOpenActivityHandler {
        return IssueOpenActivityHandler(activity, issueOpenManager, audioPlayerHelper, rxAudioPlayerObjectBus)
    }

    @Provides
    @PerDialog
    fun provideLayoutInflater() : LayoutInflater {
        return dialogFragment.layoutInflater
    }

    @Provides
    @PerDialog
    fun provideFragment() : Fragment {
        return dialogFragment
    }

    /**
     * Builds the issue adapters of this screen; the widget type and sizes are given per adapter.
     */
    @Provides
    @PerDialog
    fun provideIssueItemAdapterFactory(
        activity: Activity, layoutInflater: javax.inject.Provider<LayoutInflater>, fragment: Fragment, deviceHelper: DeviceHelper,
        assetsHelper: AppConfig, dateUtil: DateUtil, preferencesHelper: PreferencesHelper, issueDownloadManager: IssueLoaderManager,
        rxProgressBus: DownloadProgressBus, rxIssueCenterSpinnerBus: RxIssueCenterSpinnerBus, rxIssueReadableBus: RxIssueReadableBus,
        rxSetIssueActiveStatusBus: IssueStatusBus, rxSendIssueDeletedStatusBus: IssueDeletedBus, rxStringMessageBus: StringMessageBus
    ): WidgetFactory = object : WidgetFactory {
        // The inflater is read through its Provider on each create call, not when the factory is
        // built, and the @PerDialog scope returns the same inflater after the first call. For
        // example, create(type, 2, 300, 400, null) yields an adapter for shelf row 2 with 300 by
        // 400 issue views and no dashboard widget.
        override fun create(
            type: WidgetType, rowPositionInMultiShelf: Int, issueWidth: Int, issueHeight: Int, dashboardWidget: DashboardWidget?
        ): IssueItemAdapter = IssueItemAdapter(
            type, rowPositionInMultiShelf, issueWidth, issueHeight, dashboardWidget, activity, layoutInflater.get(), fragment, deviceHelper,
            assetsHelper, dateUtil, preferencesHelper, issueDownloadManager, rxProgressBus, rxIssueCenterSpinnerBus, rxIssueReadableBus,
            rxSetIssueActiveStatusBus, rxSendIssueDeletedStatusBus, rxStringMessageBus
        )
    }
}
