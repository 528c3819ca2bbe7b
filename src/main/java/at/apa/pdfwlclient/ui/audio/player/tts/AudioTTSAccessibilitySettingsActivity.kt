/*
 * Shows the text-to-speech settings screen: a slider for the speech rate and, when the player
 * reports voices, a list of them. The slider starts at the stored rate from preferencesHelper. It
 * hands a rounded value to ttsPlayer only when the user lifts the finger. The voice list is built
 * once in onCreate. Injection has to run before any injected field is read. The toolbar's up arrow
 * closes the screen.
 */
package at.apa.pdfwlclient.ui.audio.player.tts

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio.settings.VoiceSettingsAdapter
import app.config.PreferencesHelper
import app.ui.binding.ActivityAccessibilitySettingsBinding
import app.util.DeviceHelper
import app.util.roundToDecimals
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.ui.BaseActivity
import com.google.android.material.slider.Slider
import javax.inject.Inject
import timber.log.Timber

class AudioTTSAccessibilitySettingsActivity : BaseActivity() {

    companion object {
        private val TAG = AudioTTSAccessibilitySettingsActivity::class.java.simpleName

        /**
         * Alias that forwards to start, so callers can use either name.
         */
        fun launch(activity: Activity) = start(activity)

        fun start(activity: Activity) {
            val intent = Intent(activity, AudioTTSAccessibilitySettingsActivity::class.java)
            activity.startActivity(intent)
        }
    }

    @Inject
    lateinit var preferencesHelper: PreferencesHelper
    @Inject
    lateinit var settingsHelper: DeviceHelper
    @Inject
    lateinit var ttsPlayer: TtsPlayerManager

    private var voiceAdapter: VoiceSettingsAdapter? = null
    private lateinit var binding: ActivityAccessibilitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before the preferencesHelper and ttsPlayer reads below; reading a lateinit
        // field before injection throws UninitializedPropertyAccessException.
        activityComponent.inject(this)

        binding = ActivityAccessibilitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarInclude.toolbar)
        // The non-null assertions rely on setSupportActionBar above having installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""

        binding.settingsLayout.slider.value = preferencesHelper.audioTtsCurrentSpeechrate
        // No change listener is attached. The initial value assignment above and intermediate drag
        // positions therefore never reach ttsPlayer; only the release of a touch gesture does.
        binding.settingsLayout.slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            @SuppressLint("RestrictedApi")
            override fun onStartTrackingTouch(slider: Slider) {}

            @SuppressLint("RestrictedApi")
            override fun onStopTrackingTouch(slider: Slider) {
                val rounded = slider.value.roundToDecimals(1)
                Timber.d("Audio -> seekbar onStopTrackingTouch=$rounded")
                ttsPlayer.setSpeechRate(rounded)
            }
        })

        // If voices is null, the RecyclerView gets neither layout manager nor adapter and stays
        // empty, and voiceAdapter stays null.
        ttsPlayer.voices?.let { voices ->
            voiceAdapter = VoiceSettingsAdapter(voices, this, preferencesHelper, ttsPlayer)

            val mRecyclerView: RecyclerView = binding.settingsLayout.recyclerView
            val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(mRecyclerView.context)
            mRecyclerView.layoutManager = mLayoutManager
            mRecyclerView.setHasFixedSize(true)
            mRecyclerView.adapter = voiceAdapter
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id is the up arrow enabled above; returning true marks the item as handled.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
