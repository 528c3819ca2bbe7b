/*
 * Shows a collapsed audio bar that expands into a full player inside a bottom sheet, shared by the
 * podcast and text-to-speech subclasses. On each attach, setUpPlayer picks the media type from the
 * concrete subclass, binds the sheet behaviour and adds a fresh wrapper fragment into the bar's
 * fragment container. Sheet callbacks cross-fade the bar, the expanded player, the darkening
 * overlay and the bottom navigation while dragging, and register a back handler only while
 * expanded. A stop from the expanded player only sets a flag and collapses the sheet; the stop
 * callback then fires from the collapsed state.
 */
package at.apa.pdfwlclient.ui.audio.player.shared

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.audio.AudioPodcastPlaylistActivity
import at.apa.pdfwlclient.ui.audio.player.podcast.AudioPodcastMinifiedView
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSMinifiedView
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ui.binding.CollapsedAudioPlayerBinding
import javax.inject.Inject
import app.media.MediaType2
import app.util.DeviceHelper
import app.util.ViewUtils
import timber.log.Timber

/**
 * Subclasses supply the tag, the reset logic and the two playback actions; everything else about
 * sheet, fragment and colours lives here.
 */
abstract class AudioSharedMinifiedView : FrameLayout {

    /**
     * Rebound on every setUpPlayer call; null until the view is first attached.
     */
    private var sheetBehavior: BottomSheetBehavior<View>? = null
    private var navigationView: BottomNavigationView? = null
    private var darkeningView: View? = null
    private var wrapperFragment: AudioSharedWrapperFragment? = null
    /**
     * At most one back handler is kept; it is removed before a new one is added and on collapse or
     * detach.
     */
    private var backCallback: OnBackPressedCallback? = null
    private var sheetCallback: BottomSheetBehavior.BottomSheetCallback? = null
    /**
     * Stays null for any subclass other than the podcast or TTS view, which skips both the control
     * toggle and the fragment setup.
     */
    private var playerType: MediaType2? = null

    // Set by the stop action of the expanded player; the stop callback runs once the sheet has collapsed.
    private var stopRequested = false
    /**
     * Invoked directly by the close button, and from the collapsed state when a stop was requested
     * from the expanded player.
     */
    var onStopAudioPlayerClicked: (() -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        (context as BaseActivity).activityComponent.inject(this)
        binding = CollapsedAudioPlayerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    @Inject
    lateinit var viewUtil: ViewUtils

    @Inject
    lateinit var deviceHelper: DeviceHelper

    /**
     * Assigned in the constructor and attached to this view, so it is never reassigned afterwards.
     */
    var binding: CollapsedAudioPlayerBinding

    /**
     * Exactly one of the pause and play buttons is visible at a time; this variant shows pause.
     */
    fun showPrimaryControls() {
        binding.pauseButton.visibility = View.VISIBLE
        binding.playButton.visibility = View.GONE
    }

    fun showSecondaryControls() {
        binding.playButton.visibility = View.VISIBLE
        binding.pauseButton.visibility = View.GONE
    }

    /**
     * Only used to label log lines here.
     */
    abstract val tagForController: String

    /**
     * Called by the close button before the stop callback runs.
     */
    abstract fun resetPlayer()

    private fun onDarkeningClick(view: View) {
        sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    private fun onCollapsedBarClick(view: View) {
        sheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun onPrimaryClick(view: View) {
        onSecondaryAction()
    }

    private fun onSecondaryClick(view: View) {
        onPrimaryAction()
    }

    /**
     * Unlike the expanded player's hide path, this stops without waiting for the sheet to
     * collapse.
     */
    private fun onStopClick(view: View) {
        resetPlayer()
        onStopAudioPlayerClicked?.invoke()
    }

    fun setUpPlayer() {
        // The concrete subclass decides the media type, which later selects the fragment and which
        // progress widget is shown.
        playerType = when (this) {
            is AudioPodcastMinifiedView -> MediaType2.Podcast
            is AudioTTSMinifiedView -> MediaType2.TTS
            else -> null
        }
        darkeningView = (context as BaseActivity).findViewById(R.id.audioplayer_darkening_view)
        darkeningView?.setOnClickListener(::onDarkeningClick)
        // Clears any stop left pending from an earlier setup so a re-attach cannot fire a stale
        // stop.
        stopRequested = false
        // Removing the previous callback before rebinding prevents repeated attaches from stacking
        // duplicate callbacks on the sheet.
        sheetCallback?.let { sheetBehavior?.removeBottomSheetCallback(it) }
        sheetBehavior = BottomSheetBehavior.from(this)
        if (context is MainActivity) {
            val bottombarHeight = resources.getDimensionPixelSize(R.dimen.bottombar_height)
            val playerOverlayHeight = resources.getDimensionPixelSize(R.dimen.audioplayer_bottomoverlay_height)
            // Peek height is the bottom bar plus the player overlay, so the collapsed bar sits
            // above the navigation; for example 56 px plus 64 px gives a 120 px peek.
            sheetBehavior?.setPeekHeight(bottombarHeight + playerOverlayHeight)
        }
        // On tablets the overlay gets a fixed width centred horizontally instead of spanning the
        // screen.
        if (resources.getBoolean(R.bool.isTablet)) {
            val overlayView = (context as BaseActivity).findViewById<FrameLayout>(R.id.audioplayeroverlay_overlay)
            val params = overlayView.layoutParams as FrameLayout.LayoutParams
            params.width = resources.getDimension(R.dimen.audioplayer_tablet_player_width).toInt()
            params.gravity = Gravity.CENTER_HORIZONTAL
            overlayView.layoutParams = params

            if (context is AudioPodcastPlaylistActivity) {
                val overlayRoot = (context as BaseActivity).findViewById<CoordinatorLayout>(R.id.audioplayeroverlay_root)
                // Raises the overlay root by 10 dp only in the podcast playlist activity.
                overlayRoot.elevation = viewUtil.dpToPx(10f).toFloat()
            }
        }
        sheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Cross-fades the collapsed bar with the expanded player and slides the navigation out.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The bar fades three times faster than the sheet rises: at offset 0.2 its alpha
                // is 0.4, and it reaches 0 a third of the way up.
                binding.collapsedRoot.alpha = 1f - 3 * slideOffset
                binding.collapsedRoot.visibility = View.VISIBLE
                binding.fragmentContainer.alpha = slideOffset
                binding.fragmentContainer.visibility = View.VISIBLE
                navigationView?.alpha = 1f - slideOffset
                // Slides the navigation down by up to 200 px; halfway up (offset 0.5) it is
                // shifted 100 px and half transparent.
                navigationView?.translationY = 200 * slideOffset
                darkeningView?.alpha = slideOffset
                darkeningView?.visibility = View.VISIBLE
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Timber.d("Audio -> AudioSharedMinifiedView onStateChanged newState=$newState")
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        binding.collapsedRoot.visibility = View.INVISIBLE
                        binding.fragmentContainer.visibility = View.VISIBLE
                        darkeningView?.visibility = View.VISIBLE
                        // Replaces any earlier handler so that back presses while expanded
                        // collapse the sheet instead of leaving the activity.
                        backCallback?.remove()
                        backCallback = (context as BaseActivity).onBackPressedDispatcher
                            .addCallback(context as BaseActivity) {
                                sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
                            }
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        binding.collapsedRoot.visibility = View.VISIBLE
                        binding.fragmentContainer.visibility = View.INVISIBLE
                        darkeningView?.visibility = View.GONE
                        // Dropping the handler on collapse returns back presses to the activity.
                        backCallback?.remove()
                        // The flag is cleared before invoking so the stop runs once per request
                        // even if the sheet collapses again.
                        if (stopRequested) {
                            stopRequested = false
                            onStopAudioPlayerClicked?.invoke()
                        }
                        val fragment =
                            (context as BaseActivity).supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                        if (fragment is AudioSharedWrapperFragment) {
                            // Resets the expanded player to its main page so the next expansion
                            // does not reopen a playlist or settings screen.
                            fragment.popPlaylistOrSettings()
                        }
                    }
                }
            }
        }.also { sheetCallback = it })
        binding.collapsedRoot.setOnClickListener(::onCollapsedBarClick)

        // Podcasts show the player view and hide the seek bar; TTS does the reverse; a null type
        // leaves both as inflated.
        when (playerType) {
            MediaType2.Podcast -> {
                binding.seekBar.visibility = View.GONE
                binding.playerView.visibility = View.VISIBLE
            }
            MediaType2.TTS -> {
                binding.seekBar.visibility = View.VISIBLE
                binding.playerView.visibility = View.GONE
            }
            else -> {}
        }

        playerType?.let { playerType ->
            val fm = (context as BaseActivity).supportFragmentManager
            val transaction = fm.beginTransaction()
            // The old fragment is removed in the same transaction that adds its replacement, so
            // the container never holds two wrappers.
            wrapperFragment?.let { transaction.remove(it) }
            wrapperFragment = AudioSharedWrapperFragment.newInstance(playerType)
            wrapperFragment?.let {
                it.setOnShowCallback {
                    sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
                // Stopping from the expanded player is deferred: the flag is set and the sheet
                // collapses, and the collapsed-state branch then calls the stop callback.
                it.setOnHideCallback {
                    Timber.d("Audio -> onStopAudioPayerClicked()")
                    stopRequested = true
                    sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
                transaction.setReorderingAllowed(true)
                    .add(R.id.fragmentContainer, it, playerType.toString())
            }
            // commit is asynchronous, so the fragment is not yet attached when setUpPlayer
            // returns.
            transaction.commit()
        }

        // The play button triggers onSecondaryAction and the pause button triggers onPrimaryAction
        // through the two click handlers.
        binding.playButton.setOnClickListener(::onPrimaryClick)
        binding.pauseButton.setOnClickListener(::onSecondaryClick)
        binding.closeButton.setOnClickListener(::onStopClick)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Timber.d("Audio -> onAttachedToWindow $tagForController")
        // The controls start in the play-visible state before setup runs.
        showSecondaryControls()
        setUpPlayer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Timber.d("Audio -> onDetachedFromWindow $tagForController")
        // Only the back handler is removed here; the sheet callback stays registered until the
        // next setUpPlayer replaces it.
        backCallback?.remove()
    }

    fun applyDarkMode(darkMode: Boolean) {
        Timber.d("Audio -> onDarkModeChange $tagForController, darkMode=$darkMode")
        if (darkMode) {
            // The overlay is looked up by id in the activity, with a different id per subclass, so
            // the whole overlay is recoloured and not just this bar.
            if (this is AudioTTSMinifiedView) {
                val playerView2 = (context as BaseActivity?)?.findViewById<AudioTTSMinifiedView>(R.id.ttsplayeroverlay)
                playerView2?.setBackgroundColor(ContextCompat.getColor(context, R.color.audio_player_collapsed_background_darkmode))
            } else {
                val playerView = (context as BaseActivity?)?.findViewById<AudioPodcastMinifiedView>(R.id.audioplayeroverlay)
                playerView?.setBackgroundColor(ContextCompat.getColor(context, R.color.audio_player_collapsed_background_darkmode))
            }
            binding.collapsedRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.audio_player_collapsed_background_darkmode))
            binding.closeButton.setColorFilter(ContextCompat.getColor(context, R.color.audio_player_collapsed_icons_darkmode))
            binding.pauseButton.setColorFilter(ContextCompat.getColor(context, R.color.audio_player_collapsed_icons_darkmode))
            binding.playButton.setColorFilter(ContextCompat.getColor(context, R.color.audio_player_collapsed_icons_darkmode))
            binding.currentTitleView.setTextColor(ContextCompat.getColor(context, R.color.audio_player_collapsed_title_darkmode))
            binding.subTitleView.setTextColor(ContextCompat.getColor(context, R.color.audio_player_collapsed_subtitle_darkmode))
        } else {
            if (this is AudioTTSMinifiedView) {
                val playerView2 = (context as BaseActivity?)?.findViewById<AudioTTSMinifiedView>(R.id.ttsplayeroverlay)
                playerView2?.setBackgroundColor(ContextCompat.getColor(context, R.color.audio_player_collapsed_background))
            } else {
                val playerView = (context as BaseActivity?)?.findViewById<AudioPodcastMinifiedView>(R.id.audioplayeroverlay)
                playerView?.setBackgroundColor(ContextCompat.getColor(context, R.color.audio_player_collapsed_background))
            }
            binding.collapsedRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.audio_player_collapsed_background))
            binding.closeButton.setColorFilter(ContextCompat.getColor(context, R.color.audio_player_collapsed_icons))
            binding.pauseButton.setColorFilter(ContextCompat.getColor(context, R.color.audio_player_collapsed_icons))
            binding.playButton.setColorFilter(ContextCompat.getColor(context, R.color.audio_player_collapsed_icons))
            binding.currentTitleView.setTextColor(ContextCompat.getColor(context, R.color.audio_player_collapsed_title))
            binding.subTitleView.setTextColor(ContextCompat.getColor(context, R.color.audio_player_collapsed_subtitle))
        }
        // Forwards the mode to the expanded player; before the first setUpPlayer there is no
        // fragment and this does nothing.
        wrapperFragment?.onDarkModeChange(darkMode)
    }

    /**
     * Bound to the pause button.
     */
    abstract fun onPrimaryAction()

    /**
     * Bound to the play button.
     */
    abstract fun onSecondaryAction()

    /**
     * Without this the sheet slide leaves the navigation untouched, because every use goes through
     * a null-safe call.
     */
    fun setNavigationView(bottomNavigationView: BottomNavigationView) {
        navigationView = bottomNavigationView
    }

    /**
     * Replaces any previously set stop callback, including one assigned through the public
     * property.
     */
    fun setStopAudioCallback(onStopAudioPlayerClicked: () -> Unit) {
        this.onStopAudioPlayerClicked = onStopAudioPlayerClicked
    }

    fun setTitleAndDescription(title: String, description: String) {
        binding.currentTitleView.text = title
        binding.subTitleView.text = description
    }

}
