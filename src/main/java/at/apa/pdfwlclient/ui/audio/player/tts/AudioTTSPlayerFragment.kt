/*
 * Full player fragment on top of AudioSharedPlayerFragment. It forwards the base class's button
 * hooks to TtsPlayerManager and updates title, cover, buttons and progress from PlayerCallback
 * events. It injects itself in onCreate and is handed to connectPlayerView under playerName in
 * onViewCreated. That registration is released in onDestroyView, so it spans the lifetime of the
 * view that the callbacks write to through binding.
 */
package at.apa.pdfwlclient.ui.audio.player.tts

import android.os.Bundle
import android.view.View
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedPlayerFragment
import javax.inject.Inject
import timber.log.Timber

class AudioTTSPlayerFragment : AudioSharedPlayerFragment(), TtsPlayerManager.PlayerCallback {

    @Inject
    lateinit var ttsPlayer: TtsPlayerManager

    override fun onRewindClick() {
        ttsPlayer.rewind2()
    }

    /**
     * Button visibility uses INVISIBLE so the layout keeps its spacing at the first or last item.
     */
    private fun updatePlaybackState(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        if (ttsPlayerUiState.isPlaying) {
            showPlayButton()
        } else {
            showPauseButton()
        }

        if (ttsPlayerUiState.isFirstItem) {
            binding.previousButton.visibility = View.INVISIBLE
        } else {
            binding.previousButton.visibility = View.VISIBLE
        }
        if (ttsPlayerUiState.isLastItem) {
            binding.nextButton.visibility = View.INVISIBLE
        } else {
            binding.nextButton.visibility = View.VISIBLE
        }
    }

    override fun onPlayerReset() {
    }

    /**
     * requireActivity throws IllegalStateException if the fragment is not attached. The name
     * therefore has to be computed while attached, as it is in onViewCreated and onDestroyView, so
     * that connect and release get the same string.
     */
    override fun getPlayerName(): String = TAG5 + "/" + requireActivity().javaClass.simpleName

    override fun onInitError() {
    }

    override fun onPlayPause() {
        ttsPlayer.playPause()
    }

    override fun onStop2() {
        ttsPlayer.pause2()
    }

    override fun onSkipForward() {
        ttsPlayer.forward2()
    }

    /**
     * Passes false here, whereas the accessibility view passes true for the same step.
     */
    override fun onNext() {
        ttsPlayer.playNext2(false)
    }

    override fun onPrevious() {
        ttsPlayer.playPrevious2(false)
    }

    override fun onCloseRequested() {
        ttsPlayer.releaseService()
    }

    override fun onWaitForLanguages() {
    }

    override fun onUiStateChanged(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.d("Audio -> onMediaMetadataChange ${getPlayerName()}, ttsPlayerUiState=$ttsPlayerUiState")
        // Title and cover change only when a current item exists; otherwise the previous ones stay
        // on screen.
        ttsPlayerUiState.currentMediaItem?.let {
            showTitleAndCover(it.title, ttsPlayerUiState.subtitle, ttsPlayerUiState.coverImageUrl)
        }
        updatePlaybackState(ttsPlayerUiState)
        // Set after the button update; the value is the item's text length, or 0 without an item
        // or text.
        binding.progressBar.max = ttsPlayerUiState.currentMediaItem?.text?.length ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injected in onCreate, which runs before onViewCreated, so ttsPlayer is set before it is
        // first used.
        component.inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released after super.onDestroyView with the same name used in onViewCreated.
        ttsPlayer.releasePlayerView2(playerName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ttsPlayer.connectPlayerView(playerName, this)
    }

    override fun onProgress(current: Int, max: Int) {
        Timber.d("Audio -> onProgressChanged ${getPlayerName()}, current=$current, max=$max")
        binding.progressBar.max = max
        binding.progressBar.progress = current
    }

    override fun onPlayStateChanged(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.d("Audio -> onPlaybackStateChanged ${getPlayerName()}, ttsPlayerUiState=$ttsPlayerUiState")
        updatePlaybackState(ttsPlayerUiState)
    }

    override fun onPlayerInitialized(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.d("Audio -> onPlayerConnected ${getPlayerName()}, ttsPlayerUiState=$ttsPlayerUiState")
        // Unlike onUiStateChanged, this does not set the progress maximum; the first onProgress
        // call provides it.
        ttsPlayerUiState.currentMediaItem?.let {
            showTitleAndCover(it.title, ttsPlayerUiState.subtitle, ttsPlayerUiState.coverImageUrl)
        }
        updatePlaybackState(ttsPlayerUiState)
    }

    companion object {
        /**
         * Both tag and tag() return this simple class name, "AudioTTSPlayerFragment", which is
         * also the prefix of playerName.
         */
        private val TAG5 = AudioTTSPlayerFragment::class.java.simpleName
        val tag: String
            get() = TAG5

        fun tag(): String = tag
    }
}
