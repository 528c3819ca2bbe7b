/*
 * Minified text-to-speech player bar built on AudioSharedMinifiedView, whose binding, title setter
 * and control switching it uses. It injects itself through the hosting BaseActivity. While
 * attached, it is handed to TtsPlayerManager.connectPlayerView under tagForController and released
 * under the same tag on detach. State callbacks set the title, subtitle and progress maximum. A
 * playing state shows the primary controls, and any other state shows the secondary ones; the
 * primary action calls pause2 and the secondary calls playPause.
 */
package at.apa.pdfwlclient.ui.audio.player.tts

import android.content.Context
import android.util.AttributeSet
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.audio.player.shared.AudioSharedMinifiedView
import javax.inject.Inject
import timber.log.Timber

class AudioTTSMinifiedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AudioSharedMinifiedView(context, attrs, defStyleAttr), TtsPlayerManager.PlayerCallback {

    @Inject
    lateinit var ttsPlayer: TtsPlayerManager

    companion object {}

    init {
        (context as BaseActivity).activityComponent.inject(this)
    }

    private fun setUIFromTtsPlayerUiState(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        val title = ttsPlayerUiState.currentMediaItem?.title ?: ""
        setTitleAndDescription(title, ttsPlayerUiState.subtitle)

        // Unlike the accessibility view, onProgress here sets only progress. The maximum stays the
        // current item's text length, or 0 when there is no item or text.
        binding.progressBar.max = ttsPlayerUiState.currentMediaItem?.text?.length ?: 0

        if (ttsPlayerUiState.isPlaying) {
            showPrimaryControls()
        } else {
            showSecondaryControls()
        }
    }

    /**
     * Resetting the bar releases the whole player service rather than just this view's
     * registration.
     */
    override fun resetPlayer() {
        ttsPlayer.releaseService()
    }

    override fun onPlayerReset() {}

    override fun onInitError() {}

    override fun onWaitForLanguages() {}

    /**
     * Overrides the base property; for a host class named HostActivity it yields
     * "AudioTTSMinifiedView/HostActivity".
     */
    override val tagForController: String
        get() = "AudioTTSMinifiedView/" + context.javaClass.simpleName

    override fun onUiStateChanged(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.d("Audio -> onMediaMetadataChange $tagForController, ttsPlayerUiState=$ttsPlayerUiState")
        setUIFromTtsPlayerUiState(ttsPlayerUiState)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Timber.d("Audio -> onAttachedToWindow $tagForController")
        ttsPlayer.connectPlayerView(tagForController, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Timber.d("Audio -> onDetachedFromWindow $tagForController")
        ttsPlayer.releasePlayerView2(tagForController)
    }

    override fun onProgress(current: Int, max: Int) {
        Timber.d("Audio -> onProgressChanged $tagForController current: $current, max: $max")
        binding.progressBar.progress = current
    }

    override fun onPrimaryAction() {
        ttsPlayer.pause2()
    }

    override fun onSecondaryAction() {
        ttsPlayer.playPause()
    }

    override fun onPlayStateChanged(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.d("Audio -> onPlaybackStateChanged $tagForController, ttsPlayerUiState=$ttsPlayerUiState")
        // Same control switch as in setUIFromTtsPlayerUiState, but title and progress maximum are
        // left untouched.
        if (ttsPlayerUiState.isPlaying) {
            showPrimaryControls()
        } else {
            showSecondaryControls()
        }
    }

    override fun onPlayerInitialized(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.d("Audio -> onPlayerConnected $tagForController, ttsPlayerUiState=$ttsPlayerUiState")
        setUIFromTtsPlayerUiState(ttsPlayerUiState)
    }
}
