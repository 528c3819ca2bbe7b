package app.di3

import android.app.Activity
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.audio.bus.AudioPlayerBus
import app.audio2.AudioPlaylistBuilder
import dagger.Module
import dagger.Provides
import issue.open.IssueOpenActivityHandler
import issue.open.IssueOpenManager2

@Module
class DialogFragmentProvider(private val dialogFragment: DialogFragment) {

    @Provides
    @PerDialog
    fun getActivity(): Activity {
        // requireActivity() throws IllegalStateException while the fragment is not attached, so
        // build the component only after attachment.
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

}
