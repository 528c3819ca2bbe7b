/*
 * Settings screen for text-to-speech playback with a speech-rate slider, an autoplay-next switch
 * and a list of voices. onCreateView reads the current values from preferences. The slider then
 * sends its value to the player manager, while the switch writes straight to preferences. Both the
 * on-screen back button and the system back action pop the parent fragment manager's back stack.
 * Dark-mode colouring is applied only when the host is ArticleReaderActivity. Injection happens in
 * onCreate, which must precede onCreateView because the view setup reads all three injected
 * helpers.
 */
package at.apa.pdfwlclient.ui.audio.player.tts

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.whitelabel.R
import app.audio.settings.VoiceSettingsAdapter
import com.google.android.material.slider.Slider
import app.config.PreferencesHelper
import app.ui.binding.AudioSettingsBinding
import javax.inject.Inject
import app.util.DeviceHelper
import app.util.roundToDecimals
import timber.log.Timber

class AudioTTSSettingsFragment: BaseFragment() {

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    @Inject
    lateinit var settings: DeviceHelper

    @Inject
    lateinit var ttsPlayer: TtsPlayerManager

    private var adapter: VoiceSettingsAdapter? = null
    /**
     * Assigned only in onCreateView, so calling the public applyDarkMode before the view exists
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: AudioSettingsBinding
    private var backPressedCallback: OnBackPressedCallback? = null

    companion object {
        val TAG = AudioTTSSettingsFragment::class.java.simpleName
        val tag: String get() = TAG
        fun tag(): String = tag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentComponent.inject(this)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = AudioSettingsBinding.inflate(inflater, container, false)

        binding.backButton.setOnClickListener { onCloseClicked(it) }


        // Registered with viewLifecycleOwner, so the dispatcher drops it when the view is
        // destroyed. The explicit remove in onDestroyView does the same thing again, and a second
        // remove has no effect.
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            parentFragmentManager.popBackStack()
        }

        binding.seekBar.apply {
            // The stored rate must lie within the slider's configured range and steps, or the
            // Material Slider rejects it.
            value = preferencesHelper.getAudioTtsCurrentSpeechrate()
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                @SuppressLint("RestrictedApi")
                override fun onStartTrackingTouch(slider: Slider) {
                }
                @SuppressLint("RestrictedApi")
                override fun onStopTrackingTouch(slider: Slider) {
                    // The rate is sent only when the finger lifts, not on every drag step. The
                    // player receives the value after roundToDecimals(1), not the raw slider
                    // float.
                    val seekBarValue = slider.value.roundToDecimals(1)
                    Timber.i("Audio -> seekbar onStopTrackingTouch=${seekBarValue}")
                    ttsPlayer.setSpeechRate(seekBarValue)
                }
            })
        }

        binding.autoplaySwitch.apply {
            isChecked = preferencesHelper.isAudioTtsAutoplayNextItem()
            // Every toggle writes the preference immediately; there is no confirm step.
            setOnCheckedChangeListener { switch, checked -> onAutoplayCheckedChanged(switch, checked)}
        }

        // When getVoices returns null, no adapter is created, the list stays empty, and the
        // refresh in applyDarkMode is skipped.
        ttsPlayer.getVoices()?.let {

            adapter = VoiceSettingsAdapter(it, requireActivity(), preferencesHelper, ttsPlayer)

            binding.recyclerView.apply {
                layoutManager = LinearLayoutManager(context)
                setHasFixedSize(true)
                // The qualifier is required because, inside apply, a bare adapter would resolve to
                // RecyclerView.adapter and assign the view to itself.
                adapter = this@AudioTTSSettingsFragment.adapter
            }
        }

        // The initial colours follow the article reader's dark-mode preference.
        applyDarkMode(preferencesHelper.isArticleReaderDarkmode())

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        backPressedCallback?.remove()
    }

    private fun onCloseClicked(view: View) {
        parentFragmentManager.popBackStack()
    }


    @SuppressLint("NotifyDataSetChanged")
    fun applyDarkMode(isDarkMode: Boolean) {
        Timber.i("Audio -> onDarkModeChange ${AudioTTSSettingsFragment.tag}, darkMode=$isDarkMode")

        // Only ArticleReaderActivity has a branch. Under any other host the layout keeps its XML
        // colours, and the voice list is not refreshed.
        when(this.requireActivity()) {
            is ArticleReaderActivity -> {
                if (isDarkMode) {
                    binding.apply {
                        seekBar.thumbTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_slider_thumb_darkmode))
                        seekBar.tickActiveTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_slider_tick_active_darkmode))
                        seekBar.tickInactiveTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_slider_tick_inactive_darkmode))
                        seekBar.trackActiveTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_slider_track_active_darkmode))
                        seekBar.trackInactiveTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_slider_track_inactive_darkmode))

                        containerLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_background_darkmode))

                        speechRateText.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_header_darkmode))
                        voicesText.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_header_darkmode))
                        titleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_title_darkmode))
                        backButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_navigation_button_darkmode))
                        recyclerView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_background_darkmode))
                    }
                } else {
                    binding.apply {
                        seekBar.thumbTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_slider_thumb))
                        seekBar.tickActiveTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_slider_tick_active))
                        seekBar.tickInactiveTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_slider_tick_inactive))
                        seekBar.trackActiveTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_slider_track_active))
                        seekBar.trackInactiveTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_slider_track_inactive))

                        containerLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_background))

                        speechRateText.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_header))
                        voicesText.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_header))
                        titleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_title))
                        backButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_navigation_button))
                        recyclerView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.audio_player_expanded_settings_background))
                    }
                }

                // Rebinds every voice row after the colour change, since the adapter has no
                // finer-grained change to report.
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun onAutoplayCheckedChanged(switch: CompoundButton, checked: Boolean) {
        Timber.i("Audio -> switch autoplayNextItem=$checked")
        // The Switch argument is ignored; only the checked flag is persisted.
        preferencesHelper.setAudioTtsAutoplayNextItem(checked)
    }
}
