/*
 * A compact podcast player bar that gets the shared AudioPlayerController from its hosting
 * BaseActivity and is registered as that controller's callback only while the view is attached to
 * a window. Attaching connects under tagForController, and detaching clears the PlayerView's
 * player and then disconnects under the same key. Controller callbacks put the Media3 controller
 * into the PlayerView, show the title and description, and choose primary or secondary controls by
 * playing state. The primary action pauses and the secondary action resumes. Loading changes
 * switch the host activity's loading indicator.
 */
package at.apa.pdfwlclient.ui.audio.player.podcast

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.OptIn
import androidx.core.view.isVisible
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView

import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedMinifiedView

import javax.inject.Inject

import app.audio2.AudioPlayerController
import timber.log.Timber

@OptIn(UnstableApi::class)
class AudioPodcastMinifiedView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AudioSharedMinifiedView(context, attrs, defStyleAttr), AudioPlayerController.PlayerCallback {

    companion object

    @Inject
	lateinit var audioPlayer: AudioPlayerController

    /**
     * The cast is unconditional, so creating this view in a context that is not a BaseActivity
     * throws ClassCastException before audioPlayer is injected.
     */
    init {
        (context as BaseActivity).activityComponent.inject(this)
    }

    /**
     * This releases the injected controller itself, while onDetachedFromWindow only removes this
     * view's connection.
     */
    override fun resetPlayer() {
        audioPlayer.release()
    }

    override fun onProgressChanged(playlistItemId: String, progressInMillis: Long) {
    }

    override fun onMetadataChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
        Timber.d("Audio -> updateMediaMetadataUI " + this.tagForController + ", audioPlayerUiState=" + audioPlayerUiState)
        // A null title or description is shown as an empty string rather than the text "null".
        setTitleAndDescription(
			audioPlayerUiState.currentMediaItem.mediaMetadata.title?.toString() ?: "",
			audioPlayerUiState.currentMediaItem.mediaMetadata.description?.toString() ?: ""
		)
    }

    override fun onPlayerReleased() = onReleased()

    override fun onReleased() {
        // noop
    }

    /**
     * This runs when the view is connected and receives the full state. A show timeout of 0
     * together with hideOnTouch false keeps the controls on screen.
     */
    override fun onUiStateChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
        Timber.d("Audio -> onPlayerConnected " + this.tagForController + ", audioPlayerUiState=" + audioPlayerUiState)

        binding.run {
            playerView.isVisible = true
            playerView.showController()
            playerView.artworkDisplayMode = PlayerView.ARTWORK_DISPLAY_MODE_OFF
            playerView.controllerShowTimeoutMs = 0
            playerView.controllerHideOnTouch = false
            playerView.player= audioPlayerUiState.controller
            setTitleAndDescription(
				audioPlayerUiState.currentMediaItem.mediaMetadata.title?.toString() ?: "",
				audioPlayerUiState.currentMediaItem.mediaMetadata.description?.toString() ?: ""
			)
            // While playing, the primary controls are shown, and their action pauses. Otherwise
            // the secondary controls are shown, and their action plays.
            if (audioPlayerUiState.isPlaying) showPrimaryControls() else showSecondaryControls()
        }
    }

    /**
     * The key joins this class name with the host activity's class name, so the same view in two
     * activities gets two different keys. It is computed from context on each access, which keeps
     * connect and disconnect using the same value.
     */
    override val tagForController: String
        get() = AudioPodcastMinifiedView::class.java.simpleName + "/" + this.context.javaClass.simpleName

    override fun onIsPlayingChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
        Timber.d("Audio -> onPlaybackStateChanged $tagForController, audioPlayerUiState=$audioPlayerUiState")
        if (audioPlayerUiState.isPlaying) showPrimaryControls() else showSecondaryControls()
    }

    override fun onLoadingChanged(playlistItemId: String, isLoading: Boolean) {
        // update the loading indicator of the hosting activity
        Timber.d("Audio -> onIsLoadingChanged " + javaClass.simpleName + " playlistItemId=" + playlistItemId + ", isLoading: " + isLoading)
        // This method checks the type, unlike init, so a non-BaseActivity host is simply ignored
        // here.
        if (context is BaseActivity) {
            val baseActivity = context as BaseActivity
            if (isLoading) baseActivity.showLoading() else baseActivity.hideLoading()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Timber.d("Audio -> onAttachedToWindow $tagForController")
        audioPlayer.connectPlayerView(tagForController, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Timber.d("Audio -> onDetachedFromWindow $tagForController")
        // The player is detached from the PlayerView before disconnecting, so the view no longer
        // holds the controller once it leaves the window.
        binding.playerView.player = null
        audioPlayer.disconnectPlayerView(tagForController)
    }

    override fun onPrimaryAction() {
        this.audioPlayer.pause3()
    }

    override fun onSecondaryAction() {
        this.audioPlayer.play2()
    }
}
