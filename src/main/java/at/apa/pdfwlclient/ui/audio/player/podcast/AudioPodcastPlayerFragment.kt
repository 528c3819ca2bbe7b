/*
 * A full podcast player screen built on the shared AudioPlayerController. It connects under
 * getPlayerName() once its view is created. In onDestroyView it first removes the progress
 * listener and the view's player, then disconnects. onUiStateChanged puts the controller into the
 * PlayerView, installs a progress listener that drives a remaining-time countdown, binds metadata
 * and picks the play/pause button. Button callbacks forward to the controller's transport methods,
 * and onCloseRequested releases the controller.
 */
package at.apa.pdfwlclient.ui.audio.player.podcast

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.OptIn
import androidx.core.view.isVisible
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.PlayerView

import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedPlayerFragment
import at.apa.pdfwlclient.whitelabel.R

import javax.inject.Inject

import app.audio2.AudioPlayerController
import app.audio2.AudioPlaylistBuilder
import timber.log.Timber

@OptIn(UnstableApi::class)
class AudioPodcastPlayerFragment : AudioSharedPlayerFragment(), AudioPlayerController.PlayerCallback {

    @Inject
    lateinit var audioPlayer: AudioPlayerController

    @Inject
    lateinit var playerDelegate: AudioPlaylistBuilder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs here, before onViewCreated reads audioPlayer, so this order must be kept.
        component.inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener installed in onUiStateChanged holds this fragment and its views. It is
        // cleared here so no updates reach a destroyed view hierarchy.
        binding.playerView.findViewById<PlayerControlView>(androidx.media3.ui.R.id.exo_controller).setProgressUpdateListener(null)
        binding.playerView.player = null
        audioPlayer.disconnectPlayerView(getPlayerName())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        audioPlayer.connectPlayerView(getPlayerName(), this)
    }

    /**
     * requireActivity throws if the fragment is not attached. The resulting name is the key used
     * by both connectPlayerView and disconnectPlayerView.
     */
    override fun getPlayerName(): String {
        return TAG2 + "/" + requireActivity().javaClass.simpleName
    }

    /**
     * Both the rewind click callback and rewindClick go to the same controller rewind.
     */
    override fun onRewindClick() = rewindClick()

    override fun rewindClick() {
        audioPlayer.rewind()
    }

    override fun onProgressChanged(playlistItemId: String, progressInMillis: Long) {
    }

    override fun onMetadataChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
        Timber.d("Audio -> updateMediaMetadataUI " + getPlayerName() + ", audioPlayerUiState=" + audioPlayerUiState)
        val metadata = audioPlayerUiState.currentMediaItem.mediaMetadata
        bindMetadata(metadata)
    }

    override fun onStop2() {
        audioPlayer.pause3()
    }

    override fun onPlayPause() {
        audioPlayer.play2()
    }

    override fun onSkipForward() {
        audioPlayer.forward()
    }

    override fun onNext() {
        audioPlayer.seekToNext2()
        // The countdown is hidden after a track change. onLoadingChanged shows it again when
        // loading ends, and so does the progress listener once the duration is positive.
        binding.playerView.findViewById<TextView>(R.id.countdownTextView).visibility = View.INVISIBLE
    }

    override fun onPrevious() {
        audioPlayer.seekToPrevious2()
        binding.playerView.findViewById<TextView>(R.id.countdownTextView).visibility = View.INVISIBLE
    }

    override fun onPlayerReleased() = onReleased()

    override fun onReleased() {
        // noop
    }

    @SuppressLint("SetTextI18n")
    override fun onUiStateChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
        Timber.d("Audio -> onPlayerConnected " + getPlayerName() + ", audioPlayerUiState=" + audioPlayerUiState)
        binding.run {
            playerView.isVisible = true
            playerView.showController()
            playerView.controllerShowTimeoutMs = 0
            playerView.controllerHideOnTouch = false
            playerView.artworkDisplayMode = PlayerView.ARTWORK_DISPLAY_MODE_OFF
            playerView.player = audioPlayerUiState.controller

            val countdownTextView = playerView.findViewById<TextView>(R.id.countdownTextView)
            val exoPosition = playerView.findViewById<TextView>(R.id.exo_position)

            // The lambda keeps the state object from this call but reads controller.duration fresh
            // on every progress tick. A later onUiStateChanged replaces this listener.
            playerView.findViewById<PlayerControlView>(androidx.media3.ui.R.id.exo_controller).setProgressUpdateListener { position, bufferedPosition ->
                updateCountdown(audioPlayerUiState, this@AudioPodcastPlayerFragment, countdownTextView, exoPosition, position, bufferedPosition)
            }

            val metadata = audioPlayerUiState.currentMediaItem.mediaMetadata
            bindMetadata(metadata)

            // Playing state maps to showPlayButton and not playing maps to showPauseButton, the
            // same mapping used in onIsPlayingChanged.
            if (audioPlayerUiState.isPlaying) showPlayButton() else showPauseButton()
        }
    }

    override fun onCloseRequested() {
        audioPlayer.release()
    }

    override fun onIsPlayingChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
        Timber.d("Audio -> onPlaybackStateChanged " + getPlayerName() + ", audioPlayerUiState=" + audioPlayerUiState)
        if (audioPlayerUiState.isPlaying) showPlayButton() else showPauseButton()
    }

    override fun onLoadingChanged(playlistItemId: String, isLoading: Boolean) {
        val countdownTextView = binding.playerView.findViewById<TextView>(R.id.countdownTextView)
        // This only ever makes the countdown visible. Loading start does not hide it.
        if(!isLoading) countdownTextView.isVisible = true
    }

    companion object {
        private val TAG2: String = AudioPodcastPlayerFragment::class.java.simpleName

        /**
         * The remaining time is duration minus position, divided by 1000 with integer truncation.
         * For example, duration 90000 and position 30500 give 59500 ms, then 59 s, shown as "-"
         * plus formatSeconds(59). A duration of zero or less leaves the text and visibility
         * unchanged.
         */
        private fun updateCountdown(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState, audioPodcastPlayerFragment: AudioPodcastPlayerFragment, countdownTextView: TextView, exoPosition: TextView, position: Long, bufferedPosition: Long) {
            val duration = audioPlayerUiState.controller.duration
            if (duration > 0) {
                val remainingTime = duration - position
                countdownTextView.text = "-" + audioPodcastPlayerFragment.dateUtil.formatSeconds(remainingTime / 1000) // Convert to seconds
                countdownTextView.isVisible = true
                exoPosition.isVisible = true
            }
        }

        /**
         * The property and tag() both return the simple class name of this fragment.
         */
        val tag: String
            get() = TAG2

        fun tag(): String = tag
    }
}
