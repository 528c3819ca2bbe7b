/*
 * Base class for the expanded audio player screen, shared by podcast and text-to-speech playback.
 * onCreateView inflates one shared layout and routes each control's click through a private
 * wrapper to an abstract hook that the subclass implements. Runtime checks against the two known
 * subclasses decide which widgets are visible, which icons the skip buttons get and which playlist
 * screen opens. Subclasses push state back in through bindMetadata, showTitleAndCover and the two
 * button toggles. All of these write to binding, so they may only be called after onCreateView has
 * assigned it.
 */
package at.apa.pdfwlclient.ui.audio.player.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.OptIn
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaMetadata
import androidx.media3.common.util.UnstableApi
import app.config.PreferencesHelper
import app.ui.binding.FragmentAudioplayerExpandedPlayerBinding
import app.util.AppUtils
import app.util.DateUtil
import app.util.DeviceHelper
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.ui.audio.player.podcast.AudioPodcastPlayerFragment
import at.apa.pdfwlclient.ui.audio.player.podcast.AudioPodcastPlaylistFragment
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSPlayerFragment
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSPlaylistFragment
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSSettingsFragment
import at.apa.pdfwlclient.whitelabel.R
import com.bumptech.glide.Glide
import javax.inject.Inject
import timber.log.Timber

/**
 * The opt-in covers the whole class, so the unstable Media3 APIs used below need no per-call
 * annotation.
 */
@OptIn(UnstableApi::class)
abstract class AudioSharedPlayerFragment : BaseFragment() {

    companion object {
        private val TAG = AudioSharedPlayerFragment::class.java.simpleName
    }

    @Inject
    lateinit var dateUtil: DateUtil

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    @Inject
    lateinit var playerHelper: DeviceHelper

    /**
     * Assigned in onCreateView and never cleared here. Any method below that reads it before
     * onCreateView has run throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentAudioplayerExpandedPlayerBinding

    abstract fun getPlayerName(): String

    /**
     * Delegates to getPlayerName on every read. The JvmName is needed because the property's
     * default getter would compile to getPlayerName, which clashes with the abstract method above.
     */
    val playerName: String
        @JvmName("playerNameValue") get() = getPlayerName()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before onCreateView reads preferencesHelper for the theme.
        // Doing it later would leave that lateinit field unset at that point.
        wlDependencyComponent.inject(this)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = FragmentAudioplayerExpandedPlayerBinding.inflate(inflater,container,false)

        // Sets the starting toggle state: the play image is visible and the pause image is hidden.
        // The skip icons are then chosen to match the subclass.
        showPauseButton()
        updateControlIcons()

        // Each listener drops the view and calls a hook. The play image goes to onPlayPause and
        // the pause image to onStop2, so each image triggers a different subclass method.
        binding.audioBtnPlayImage.setOnClickListener { this.onPlayPauseClick(it) }
        binding.audioBtnPauseImage.setOnClickListener { this.onStopClick(it) }
        binding.audioBtnRewind.setOnClickListener { this.onSkipBackClick(it) }
        binding.audioBtnForward.setOnClickListener { this.onSkipForwardClick(it) }
        binding.audioBtnSkipNext.setOnClickListener { this.onNextClick(it) }
        binding.audioBtnSkipPrevious.setOnClickListener { this.onPreviousClick(it) }
        binding.settingsButton.setOnClickListener {this.openTtsSettings(it) }
        binding.playlistButton.setOnClickListener {this.openPlaylist(it) }
        binding.collapseButton.setOnClickListener {this.onWrapperNavigateClick(it) }
        binding.closeButton.setOnClickListener {this.onCloseClick(it) }

        // A podcast player shows the Media3 PlayerView with its own timeline and hides seekBar and
        // settings. A TTS player does the reverse. Any other subclass keeps the visibilities the
        // layout declares.
        if (this is AudioPodcastPlayerFragment) {
            binding.seekBar.visibility = View.GONE
            binding.playerView.visibility = View.VISIBLE
            binding.settingsButton.visibility = View.GONE
        } else if (this is AudioTTSPlayerFragment) {
            binding.seekBar.visibility = View.VISIBLE
            binding.playerView.visibility = View.GONE
            binding.settingsButton.visibility = View.VISIBLE
        }

        // Runs last, so the colors reach the views only after their visibility has been settled.
        applyColorTheme(preferencesHelper.isArticleReaderDarkmode())

        return binding.root
    }

    private fun onPlayPauseClick(view: View) {
        this.onPlayPause()
    }

    abstract fun onPlayPause()

    private fun onStopClick(view: View) {
        this.onStop2()
    }

    private fun onSkipBackClick(view: View) {
        this.onRewindClick()
    }

    private fun onSkipForwardClick(view: View) {
        this.onSkipForward()
    }

    private fun onNextClick(view: View) {
        this.onNext()
    }

    private fun onPreviousClick(view: View) {
        this.onPrevious()
    }

    private fun onWrapperNavigateClick(it: View) {
        // The click has an effect only when this fragment is hosted inside an
        // AudioSharedWrapperFragment. Otherwise collapsing does nothing.
        val parentFragment = this.parentFragment
        if (parentFragment is AudioSharedWrapperFragment) {
            parentFragment.invokeShowCallback()
        }
    }

    private fun onCloseClick(it: View) {
        // The wrapper's callbacks run first. onCloseRequested then runs whether or not such a
        // parent exists.
        val parentFragment = this.parentFragment
        if (parentFragment is AudioSharedWrapperFragment) {
            parentFragment.invokeCallbacks()
        }
        this.onCloseRequested()
    }

    abstract fun onCloseRequested()

    private fun openTtsSettings(it: View) {
        // Adds the settings screen on top of whatever is in fragmentContainer instead of replacing
        // it. Because of the back-stack entry, Back pops it again. The four animations are enter,
        // exit, pop-enter and pop-exit, all sliding on the right side.
        val transaction = parentFragmentManager.beginTransaction()
        transaction.setReorderingAllowed(true)
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
            R.anim.slide_in_right, R.anim.slide_out_right)
        transaction.addToBackStack(null)
        transaction.add(R.id.fragmentContainer, AudioTTSSettingsFragment::class.java, null, AudioTTSSettingsFragment.tag)
        transaction.commit()
    }

    private fun openPlaylist(it: View) {
        // Works like openTtsSettings, but slides on the left. The fragment it adds depends on
        // whether this is the podcast or the TTS subclass, and each is added under its own tag so
        // it can be found later.
        val transaction = parentFragmentManager.beginTransaction()
        transaction.setReorderingAllowed(true)
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
            R.anim.slide_in_left, R.anim.slide_out_left)
        transaction.addToBackStack(null)
        if (this is AudioPodcastPlayerFragment) {
            transaction.add(R.id.fragmentContainer,
                AudioPodcastPlaylistFragment::class.java,
                null,
                AudioPodcastPlaylistFragment.tag
            )
        } else if (this is AudioTTSPlayerFragment) {
            transaction.add(R.id.fragmentContainer,
                AudioTTSPlaylistFragment::class.java,
                null,
                AudioTTSPlaylistFragment.tag
            )
        }
        transaction.commit()
    }

    abstract fun onSkipForward()
    abstract fun onNext()
    abstract fun onPrevious()
    abstract fun onRewindClick()

    open fun rewindClick() {}
    abstract fun onStop2()

    private fun updateControlIcons() {
        // Podcast players get ten-second forward and replay icons. TTS players get fast-forward
        // and fast-rewind icons, whose content descriptions are the 50-character skip strings.
        if (this is AudioPodcastPlayerFragment) {
            binding.audioBtnForward.setImageResource(R.drawable.ic_audio_forward_10)
            binding.audioBtnForward.contentDescription = getString(R.string.audio_notification_forward_ten)
            binding.audioBtnRewind.setImageResource(R.drawable.ic_audio_replay_10)
            binding.audioBtnRewind.contentDescription = getString(R.string.audio_notification_replay_ten)
        } else if (this is AudioTTSPlayerFragment) {
            binding.audioBtnForward.setImageResource(R.drawable.ic_baseline_fast_forward_24)
            binding.audioBtnForward.contentDescription = getString(R.string.audio_contentdescription_skip_50_chars)
            binding.audioBtnRewind.setImageResource(R.drawable.ic_baseline_fast_rewind_24)
            binding.audioBtnRewind.contentDescription = getString(R.string.audio_contentdescription_50_chars_backwards)
        }
    }

    /**
     * Called from onCreateView with the stored preference and can be called again with a new
     * value. It recolors only when the host activity is ArticleReaderActivity; in any other
     * activity the layout keeps its own colors. requireActivity and requireContext throw if the
     * fragment is not attached.
     */
    fun applyColorTheme(darkMode: Boolean) {
        Timber.d("Audio -> onDarkModeChange ${this.getPlayerName()}, darkMode=$darkMode")
        if (requireActivity() is ArticleReaderActivity) {
            if (darkMode) {
                // The root uses the collapsed-player background color, while the player controls
                // area further down uses the expanded background color.
                binding.rootLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_collapsed_background_darkmode))
                binding.currentTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_title_darkmode))
                binding.subTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_subtitle_darkmode))
                binding.audioBtnPlayImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button_darkmode))
                binding.audioBtnPauseImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button_darkmode))
                binding.audioBtnForward.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button_darkmode))
                binding.audioBtnRewind.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button_darkmode))
                binding.audioBtnSkipNext.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button_darkmode))
                binding.audioBtnSkipPrevious.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button_darkmode))
                binding.collapseButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_navigation_button_darkmode))
                binding.closeButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_navigation_button_darkmode))
                binding.playlistButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button_darkmode))
                binding.settingsButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button_darkmode))

                // countdownTextView and playerControlView are looked up inside playerView's
                // controller layout, and exo_position is Media3's position label. These lookups
                // run even for TTS players, where playerView is hidden.
                binding.playerView.findViewById<TextView>(R.id.countdownTextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_timeline_counter_darkmode))

                binding.playerView.findViewById<ConstraintLayout>(R.id.playerControlView).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_background_darkmode))
                binding.playerView.setShutterBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_background_darkmode)) // loading background
                binding.playerView.findViewById<TextView>(androidx.media3.ui.R.id.exo_position).setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_timeline_counter_darkmode))
            } else { // default theme
                // Mirrors the dark branch view for view, using the non-darkmode color variants.
                binding.rootLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_collapsed_background))
                binding.currentTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_title))
                binding.subTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_subtitle))
                binding.audioBtnPlayImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button))
                binding.audioBtnPauseImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button))
                binding.audioBtnForward.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button))
                binding.audioBtnRewind.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button))
                binding.audioBtnSkipNext.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button))
                binding.audioBtnSkipPrevious.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button))
                binding.collapseButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_navigation_button))
                binding.closeButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_navigation_button))
                binding.playlistButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button))
                binding.settingsButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_player_button))

                binding.playerView.findViewById<TextView>(R.id.countdownTextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_timeline_counter))

                binding.playerView.findViewById<ConstraintLayout>(R.id.playerControlView).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_background))
                binding.playerView.setShutterBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_background)) // loading background
                binding.playerView.findViewById<TextView>(androidx.media3.ui.R.id.exo_position).setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_timeline_counter))
            }
        }
    }

    /**
     * Used when a Media3 MediaMetadata is available. Text and artwork are updated together from
     * that one object.
     */
    fun bindMetadata(mediaMetadata: MediaMetadata) {
        // title and description are nullable. A missing value is shown as an empty field.
        binding.currentTitle.text = mediaMetadata.title?.toString() ?: ""
        binding.subTitle.text = mediaMetadata.description?.toString() ?: ""
        // Glide is only started when the context is still a valid activity context. Otherwise the
        // text is updated but the previous cover stays.
        if (AppUtils.isValidActivityContext(requireContext())) {
            Glide.with(requireContext())
                .load(mediaMetadata.artworkUri.toString().trim())
                .into(binding.coverImage)
        }
    }

    /**
     * Unlike bindMetadata, this takes plain values. A null coverImageUrl leaves the current cover
     * unchanged, but the title and subtitle are always set, even when the context check fails.
     */
    fun showTitleAndCover(title: String, subtitle: String, coverImageUrl: String?) {
        if (AppUtils.isValidActivityContext(requireContext()) && coverImageUrl != null) {
            Glide.with(requireContext())
                .load(coverImageUrl)
                .into(binding.coverImage)
        }
        binding.currentTitle.text = title
        binding.subTitle.text = subtitle
    }

    fun showPlayButton() {
        // After either toggle exactly one of the two images is visible. This one shows the pause
        // image, which is wired to onStop2, and hides the play image.
        binding.audioBtnPauseImage.visibility = View.VISIBLE
        binding.audioBtnPlayImage.visibility = View.GONE
    }

    fun showPauseButton() {
        // The reverse of showPlayButton: the play image, wired to onPlayPause, becomes visible and
        // the pause image is hidden. onCreateView uses this as the starting state.
        binding.audioBtnPlayImage.visibility = View.VISIBLE
        binding.audioBtnPauseImage.visibility = View.GONE
    }
}
