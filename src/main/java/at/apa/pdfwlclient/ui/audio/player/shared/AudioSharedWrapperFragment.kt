/*
 * Container fragment that hosts one audio player, TTS or Podcast, chosen by the MediaType2 that
 * newInstance stores in the arguments. onCreateView reads that type and adds the matching player
 * under a fixed tag. The host then controls it from outside. onDarkModeChange finds the child
 * screens of the active type by tag and recolors the ones that are added. popPlaylistOrSettings
 * closes a playlist or settings screen, and the show and hide callbacks run only when invoked.
 * Until onCreateView has run, audioType is null, so dark mode calls do nothing.
 */
package at.apa.pdfwlclient.ui.audio.player.shared

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.add
import androidx.fragment.app.commit
import app.media.MediaType2
import app.ui.binding.AudioPlayerWrapperBinding
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.audio.player.podcast.AudioPodcastPlayerFragment
import at.apa.pdfwlclient.ui.audio.player.podcast.AudioPodcastPlaylistFragment
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSPlayerFragment
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSPlaylistFragment
import at.apa.pdfwlclient.ui.audio.player.tts.AudioTTSSettingsFragment
import at.apa.pdfwlclient.whitelabel.R
import timber.log.Timber

class AudioSharedWrapperFragment : BaseFragment() {

	/**
	 * Stays null when there are no arguments; it decides which branch onDarkModeChange takes.
	 */
	private var audioType: MediaType2? = null

	private lateinit var binding: AudioPlayerWrapperBinding

	/**
	 * A null callback makes the matching invoke a no-op; the value can be replaced at any time
	 * through the setters.
	 */
	private var onShowCallback: (() -> Unit)? = null
	private var onHideCallback: (() -> Unit)? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		component.inject(this)

		setHasOptionsMenu(false)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		binding = AudioPlayerWrapperBinding.inflate(inflater, container, false)

		arguments?.apply {
			// API 33 and newer use the typed lookup; older releases cast the untyped result.
			audioType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getSerializable(BUNDLE_AUDIOTYPE, MediaType2::class.java)
			} else {
				@Suppress("DEPRECATION")
				getSerializable(BUNDLE_AUDIOTYPE) as MediaType2?
			}
		}

		// With no arguments or no stored type, the container stays empty.
		// A player restored with the child fragments is kept instead of adding another.
		audioType?.takeIf { childFragmentManager.findFragmentById(R.id.fragmentContainer) == null }?.let {
			childFragmentManager.commit {
				setReorderingAllowed(true)

				when(it) {
					MediaType2.TTS -> {
						// These tags are the keys that onDarkModeChange uses to find the players
						// again.
						add<AudioTTSPlayerFragment>(R.id.fragmentContainer, AudioTTSPlayerFragment.tag())
					}
					MediaType2.Podcast -> {
						add<AudioPodcastPlayerFragment>(R.id.fragmentContainer,  AudioPodcastPlayerFragment.tag())
					}
				}
			}
		}

		return binding.root
	}

	fun invokeShowCallback() {
		onShowCallback?.invoke()
	}

	/**
	 * Runs show first and then hide; each runs only if it is set.
	 */
	fun invokeCallbacks() {
		onShowCallback?.invoke()
		onHideCallback?.invoke()
	}

	fun onDarkModeChange(darkMode: Boolean) {
		Timber.d("Audio -> onDarkModeChange AudioSharedWrapperFragment, darkMode=$darkMode")
		audioType?.apply {
			if (this == MediaType2.TTS) {
				childFragmentManager.findFragmentByTag(AudioTTSPlayerFragment.tag())?.let {
					// Only added fragments are recolored; the cast relies on each tag belonging to
					// that one class.
					if (it.isAdded) (it as AudioTTSPlayerFragment).applyColorTheme(darkMode)
				}
				childFragmentManager.findFragmentByTag(AudioTTSPlaylistFragment.tag())?.let {
					if (it.isAdded) (it as AudioTTSPlaylistFragment).onDarkModeChange(darkMode)
				}
				childFragmentManager.findFragmentByTag(AudioTTSSettingsFragment.tag())?.let {
					if (it.isAdded) (it as AudioTTSSettingsFragment).applyDarkMode(darkMode)
				}
			}
			else {
				childFragmentManager.findFragmentByTag(AudioPodcastPlayerFragment.tag())?.let {
					if (it.isAdded) (it as AudioPodcastPlayerFragment).applyColorTheme(darkMode)
				}
				childFragmentManager.findFragmentByTag(AudioPodcastPlaylistFragment.tag())?.let {
					if (it.isAdded) (it as AudioPodcastPlaylistFragment).onDarkModeChange(darkMode)
				}
			}
		}
	}

	fun popPlaylistOrSettings() {
		// Checks which screen is on top of the container. A pop happens only while a playlist or
		// settings screen is shown, so the call does nothing while the player is showing.
		val f = childFragmentManager.findFragmentById(R.id.fragmentContainer)
		if (f is AudioSharedPlaylistFragment || f is AudioTTSSettingsFragment) {
			childFragmentManager.popBackStack()
		}
	}


	fun setOnShowCallback(callback: (() -> Unit)?) {
		onShowCallback = callback
	}

	fun setOnHideCallback(callback: (() -> Unit)?) {
		onHideCallback = callback
	}

	companion object {
		private const val BUNDLE_AUDIOTYPE = "BUNDLE_AUDIOTYPE"

		/**
		 * Stores the type under BUNDLE_AUDIOTYPE, which onCreateView reads back.
		 */
		fun newInstance(audioType: MediaType2): AudioSharedWrapperFragment {
			val fragment = AudioSharedWrapperFragment()
			val args = Bundle()

			args.putSerializable(BUNDLE_AUDIOTYPE, audioType)

			fragment.arguments = args

			return fragment
		}
	}
}
