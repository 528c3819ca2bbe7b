/*
 * Connects this playlist screen to the shared TTS player manager and forwards each player UI state
 * (initialized, metadata change, play state change) to the inherited playlist adapter. The adapter
 * is refreshed this way, and once the playlist is reported ready the controller attaches the
 * adapter to the player. ttsPlayer is injected in onCreate, so any inherited hook that touches it
 * must run after that.
 */
package at.apa.pdfwlclient.ui.audio.player.tts

import android.os.Bundle
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedPlaylistFragment
import app.audio.settings.TtsPlaylistController
import javax.inject.Inject
import timber.log.Timber

class AudioTTSPlaylistFragment: AudioSharedPlaylistFragment(), TtsPlayerManager.PlayerCallback {

    companion object {
        // simple name of the companion object's class, not of the fragment itself
        private val TAG: String = javaClass.simpleName
        val TAG2: String get() = TAG
        val tag: String get() = TAG2
        fun tag(): String = tag
    }

    @Inject
    lateinit var ttsPlayer: TtsPlayerManager

    private val binder = TtsPlaylistController()


    override fun initViews() {
        // releaseResources passes the same logTag, so connect and release use the same key only
        // while the fragment stays attached to the same activity.
        ttsPlayer.connectPlayerView(logTag, this)
    }

    override fun onPlayerInitialized(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.i("Audio -> onPlayerConnected $logTag, ttsPlayerUiState=$ttsPlayerUiState")
        // When the adapter does not exist yet, the state update is dropped rather than queued.
        playlistAdapter?.onTtsStateChanged(ttsPlayerUiState)
    }

    override fun releaseResources() {
        ttsPlayer.releasePlayerView(logTag)
    }

    override fun onUiStateChanged(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.i("Audio -> onMediaMetadataChange $logTag, ttsPlayerUiState=$ttsPlayerUiState")

        playlistAdapter?.onTtsStateChanged(ttsPlayerUiState)
    }

    override fun onProgress(current: Int, max: Int) {
    }

    override fun onPlayStateChanged(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.i("Audio -> onPlaybackStateChanged $logTag, ttsPlayerUiState=$ttsPlayerUiState")

        playlistAdapter?.onTtsStateChanged(ttsPlayerUiState)
    }

    override fun onPlaylistReady() {
        playlistAdapter?.let {
            // If the playlist becomes ready before the adapter exists, no attach happens and
            // nothing retries it here.
            binder.attachToAdapter(it, ttsPlayer)
        }
    }

    override fun onPlayerReset() {
    }

    override fun onInitError() {
    }

    override fun onWaitForLanguages() {
    }

    override fun getAudioPlayerObject(): AudioPlayerObject? {
        return ttsPlayer.getAudioPlayerObject()
    }

    /**
     * Built from the companion's simple name plus the host activity, e.g.
     * "Companion/ArticleReaderActivity"; requireActivity throws when the fragment is detached.
     */
    val logTag: String get() = "${TAG}/" + requireActivity().javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentComponent.inject(this)
    }
}
