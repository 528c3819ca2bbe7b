/*
 * Compact player view that shows text-to-speech playback state and forwards button taps to the
 * injected TtsPlayerManager. It injects itself through the hosting BaseActivity. While it is
 * attached to a window, it is handed to connectPlayerView under tagForController, and on detach it
 * is released under the same tag. The PlayerCallback methods update the title, play/pause icon and
 * content description, previous/next visibility and progress bar. Reset, init error and waiting
 * for languages change nothing.
 */
package at.apa.pdfwlclient.ui.audio.player.tts

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.ui.binding.AudioTtsAccessibilityBinding
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.whitelabel.R
import javax.inject.Inject
import timber.log.Timber

class AudioTTSAccessibilityView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), TtsPlayerManager.PlayerCallback {

    @Inject
    lateinit var ttsPlayer: TtsPlayerManager

    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * FrameLayout.
     */
    var binding: AudioTtsAccessibilityBinding

    init {
        (context as BaseActivity).activityComponent.inject(this)
        this.binding = AudioTtsAccessibilityBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private fun stopPlayback() {
        ttsPlayer.forward2()
    }

    private fun startPlayback() {
        ttsPlayer.pause2()
    }

    private fun pausePlayback() {
        ttsPlayer.playPause()
    }

    private fun skipForward() {
        ttsPlayer.playNext2(true)
    }

    private fun skipBackward() {
        ttsPlayer.playPrevious2(true)
    }

    private fun dismissPlayer() {
        ttsPlayer.rewind2()
    }

    private fun setupAccessibilityDelegate() {
        // One delegate instance is shared by the seven views below. Any accessibility action on
        // any of them first calls startPlayback, which calls ttsPlayer.pause2(), and then falls
        // through to the default handling, whose result is returned unchanged.
        val accessibilityDelegate = object : AccessibilityDelegate() {
            override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                Timber.d("Accessibility Event: $action")
                startPlayback()
                return super.performAccessibilityAction(host, action, args)
            }
        }

        // Assign everything
        binding.playPauseButton.accessibilityDelegate = accessibilityDelegate
        binding.nextButton.accessibilityDelegate = accessibilityDelegate
        binding.previousButton.accessibilityDelegate = accessibilityDelegate
        binding.stopButton.accessibilityDelegate = accessibilityDelegate
        binding.closeButton.accessibilityDelegate = accessibilityDelegate
        binding.titleView.accessibilityDelegate = accessibilityDelegate
        binding.progressBar.accessibilityDelegate = accessibilityDelegate
    }

    private fun setCurrentMediaMetadata(title: String) {
        binding.titleView.text = title
    }

    private fun setUIFromTtsPlayerUiState(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        // With no current media item the title becomes empty and the progress maximum 0.
        val title = ttsPlayerUiState.currentMediaItem?.title ?: ""
        setCurrentMediaMetadata(title)
        // For an item whose text is 1200 characters long, max becomes 1200. A later onProgress
        // call overwrites max with the value it receives.
        binding.progressBar.max = ttsPlayerUiState.currentMediaItem?.text?.length ?: 0
        updatePlaybackState(ttsPlayerUiState)
    }

    private fun showPauseIcon() {
        binding.playPauseButton.setImageResource(R.drawable.ic_audio_pause_circle_filled)
        binding.playPauseButton.contentDescription = context.getString(R.string.audio_contentdescription_pause)
    }

    private fun showPlayIcon() {
        binding.playPauseButton.setImageResource(R.drawable.ic_audio_play_circle_filled)
        binding.playPauseButton.contentDescription = context.getString(R.string.audio_contentdescription_play)
    }

    private fun updatePlaybackState(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        if (ttsPlayerUiState.isPlaying) {
            showPauseIcon()
        } else {
            showPlayIcon()
        }
        // INVISIBLE rather than GONE keeps the buttons' space, so the controls do not shift when
        // the first or last item is reached.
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

    override fun onPlayerReset() {}

    override fun onInitError() {}

    override fun onWaitForLanguages() {}

    /**
     * Built from the host context's class, so for a host class named HostActivity the tag is
     * "AudioTTSAccessibilityView/HostActivity". Connect and release both compute it the same way
     * and so pass the same string.
     */
    val tagForController: String
        get() = "AudioTTSAccessibilityView/" + context.javaClass.simpleName

    /**
     * Taps route through the private helpers above: play/pause to playPause, next to
     * playNext2(true), previous to playPrevious2(true), stop to forward2 and close to rewind2.
     * Setting a listener again replaces the old one, so repeated calls do not stack handlers.
     */
    fun setupClickListeners() {
        binding.playPauseButton.setOnClickListener { pausePlayback() }
        binding.nextButton.setOnClickListener { skipForward() }
        binding.previousButton.setOnClickListener { skipBackward() }
        binding.stopButton.setOnClickListener { stopPlayback() }
        binding.closeButton.setOnClickListener { dismissPlayer() }
    }

    override fun onUiStateChanged(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.d("Audio -> onMediaMetadataChange $tagForController, ttsPlayerUiState=$ttsPlayerUiState")
        setUIFromTtsPlayerUiState(ttsPlayerUiState)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Timber.d("Audio -> onAttachedToWindow $tagForController")
        ttsPlayer.connectPlayerView(tagForController, this)
        // Delegates and click listeners are reassigned on every attach, after the view has been
        // handed to the manager.
        setupAccessibilityDelegate()
        setupClickListeners()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Timber.d("Audio -> onDetachedFromWindow $tagForController")
        ttsPlayer.releasePlayerView2(tagForController)
    }

    companion object {}

    override fun onProgress(current: Int, max: Int) {
        Timber.d("Audio -> onProgressChanged $tagForController current: $current, max: $max")
        // Both max and progress come from the callback here. Its max therefore replaces the
        // text-length max until the next full UI state update.
        binding.progressBar.max = max
        binding.progressBar.progress = current

    }

    override fun onPlayStateChanged(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.d("Audio -> onPlaybackStateChanged $tagForController, ttsPlayerUiState=$ttsPlayerUiState")
        updatePlaybackState(ttsPlayerUiState)
    }

    override fun onPlayerInitialized(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {
        Timber.d("Audio -> onPlayerConnected $tagForController, ttsPlayerUiState=$ttsPlayerUiState")
        setUIFromTtsPlayerUiState(ttsPlayerUiState)
    }

}
