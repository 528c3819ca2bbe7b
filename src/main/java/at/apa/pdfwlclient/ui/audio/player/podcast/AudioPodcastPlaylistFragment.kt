/*
 * A podcast playlist screen that connects to the shared AudioPlayerController in initViews and
 * disconnects in releaseResources, both under tagForController. When the playlist is ready, an
 * AudioPodcastController binds the adapter to the player, and item-info taps open the details
 * activity. Metadata, UI-state and playing-state callbacks all pass the same state to the adapter.
 * Progress updates reach the adapter by playlist item id, and loading changes are ignored.
 */
package at.apa.pdfwlclient.ui.audio.player.podcast

import android.os.Bundle

import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.ui.audio.AudioPodcastDetailsActivity
import at.apa.pdfwlclient.ui.audio.AudioPodcastPlaylistActivity
import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedPlaylistFragment

import app.audio.AudioPodcastController

import javax.inject.Inject

import app.audio2.AudioPlayerController
import timber.log.Timber

class AudioPodcastPlaylistFragment : AudioSharedPlaylistFragment(), AudioPlayerController.PlayerCallback {

	@Inject
	lateinit var audioPlayer: AudioPlayerController

	/**
	 * A new binder is created for each fragment instance rather than injected.
	 */
	private val playlistBinder = AudioPodcastController()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		component.inject(this)
	}

	override fun releaseResources() {
		audioPlayer.disconnectPlayerView(tagForController)
	}

	override fun initViews() {
		audioPlayer.connectPlayerView(tagForController, this)
	}

	override fun onPlaylistReady() {
		// If there is no adapter yet, nothing is bound and no info handler is set.
		playlistAdapter?.run {
			playlistBinder.bind(this, audioPlayer)

			setOnItemInfo { audioPlayerItemObject ->
				AudioPodcastDetailsActivity.start(requireActivity(), audioPlayerItemObject)
			}
		}
	}

	/**
	 * This reads the controller's current object and may return null.
	 */
	override fun getAudioPlayerObject(): AudioPlayerObject? = audioPlayer.audioPlayerObject

	override fun onProgressChanged(playlistItemId: String, progressInMillis: Long) {
		Timber.d("Audio -> onProgressSaved " + AudioPodcastPlaylistActivity.TAG + ", playlistItemId=" + playlistItemId + ", progressInMillis: " + progressInMillis)
		// The adapter matches the row by playlistItemId, and a null adapter drops the update.
		playlistAdapter?.updateProgress(playlistItemId, progressInMillis)
	}

	val tagForController: String
		get() = TAG3 + "/" + requireActivity().javaClass.simpleName

	override fun onMetadataChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
		Timber.d("Audio -> onMediaMetadataChange " + this.tagForController + ", audioPlayerUiState=" + audioPlayerUiState)
		playlistAdapter?.run {
			onAudioPlayerStateChanged(audioPlayerUiState)
		}
	}

	override fun onPlayerReleased() = onReleased()

	override fun onReleased() {
		// noop
	}

	override fun onUiStateChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
		Timber.d("Audio -> onPlayerConnected " + this.tagForController + ", audioPlayerUiState=" + audioPlayerUiState)
		playlistAdapter?.run {
			onAudioPlayerStateChanged(audioPlayerUiState)
		}
	}

	override fun onIsPlayingChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
		Timber.d("Audio -> onPlaybackStateChanged $tagForController, audioPlayerUiState=$audioPlayerUiState")
		playlistAdapter?.run {
			onAudioPlayerStateChanged(audioPlayerUiState)
		}
	}

	override fun onLoadingChanged(playlistItemId: String, isLoading: Boolean) {
		// noop
	}

	companion object {
		private val TAG3: String = AudioPodcastPlaylistFragment::class.java.simpleName

		val tag: String
			get() = TAG3

		fun tag(): String = tag
	}
}
