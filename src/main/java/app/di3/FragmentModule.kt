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
import dagger.Module
import dagger.Provides
import issue.open.IssueOpenActivityHandler
import issue.open.IssueOpenManager2
import zalnolor.ZalnoLorActionModeCallback

/**
 * Bindings live as long as one fragment component. A new fragment gets new adapters and callbacks.
 */
@Module
class FragmentModule (private val fragment: Fragment) {

    /**
     * requireActivity and requireContext throw IllegalStateException when the fragment is not
     * attached. The component must be used only while it is attached.
     */
    @Provides
    @FragmentScope
    fun provideActivity(): Activity {
        return fragment.requireActivity()
    }

    @Provides
    @FragmentScope
    fun provideContext(): Context {
        return fragment.requireContext()
    }

    @Provides
    @FragmentScope
    fun getFragment(): Fragment {
        return fragment
    }

    /**
     * Fragment.layoutInflater also needs an attached host.
     */
    @Provides
    @FragmentScope
    fun provideLayoutInflater(): LayoutInflater {
        return fragment.layoutInflater
    }

    @Provides
    @FragmentScope
    fun provideReadingTimeTracker(
        context: Context,
        dateUtil: DateUtil
    ): VoucherAdapter {
        return VoucherAdapter(context, dateUtil)
    }

    @Provides
    @FragmentScope
    fun provideImageLoader(
        context: Context,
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
    fun provideViewHelper(context: Context, viewUtil: ViewUtils): BookmarksActionModeCallback {
        return BookmarksActionModeCallback(context, viewUtil)
    }

    /**
     * Gets the Activity, not the application Context, so it must not outlive the fragment's scope.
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
}
