/*
 * Lists the available text-to-speech voices in a RecyclerView and lets one tap pick a voice. Each
 * row is labelled by its one-based position rather than by the voice name. A marker shows on the
 * row whose name matches the stored current voice. A tap hands the voice to TtsPlayerManager and
 * rebinds the whole list so the marker is recomputed. The adapter keeps no selection state itself;
 * it reads PreferencesHelper again on every bind.
 */
package app.audio.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.speech.tts.Voice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.config.PreferencesHelper
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.whitelabel.R

class VoiceSettingsAdapter(
    private val voiceList: List<Voice>,
    private val activity: Activity,
    private val preferencesHelper: PreferencesHelper,
    private val ttsPlayer: TtsPlayerManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val voice = voiceList[position]

        (holder as VoiceViewHolder).apply {
            // The label uses the one-based position: position 0 gives the argument "1", and
            // position 2 gives "3". The holder cast above holds because onCreateViewHolder only
            // ever returns VoiceViewHolder.
            voiceText.text = voiceText.resources.getString(
                R.string.audio_tts_settings_tts_voice,
                "${position + 1}")

            // The first row hides its divider. INVISIBLE, rather than GONE, keeps the divider's
            // space in the layout.
            divider.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            // The marker only appears if the stored value exactly equals a Voice.name in this
            // list.
            selection.visibility = if (preferencesHelper.audioTtsCurrentVoice == voice.name) View.VISIBLE else View.INVISIBLE

            row.setOnClickListener {
                onVoiceClick(voice, it)
            }

            // Colors are set only inside ArticleReaderActivity, taking the dark or light set from
            // isArticleReaderDarkmode. Any other activity keeps the layout's own colors.
            if (activity is ArticleReaderActivity) {
                if (preferencesHelper.isArticleReaderDarkmode) {
                    voiceText.setTextColor(ContextCompat.getColor(activity, R.color.audio_player_expanded_settings_voice_darkmode))
                    divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.audio_player_expanded_settings_divider_darkmode))
                    selection.setBackgroundColor(ContextCompat.getColor(activity, R.color.audio_player_expanded_settings_selection_darkmode))
                } else {
                    voiceText.setTextColor(ContextCompat.getColor(activity, R.color.audio_player_expanded_settings_voice))
                    divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.audio_player_expanded_settings_divider))
                    selection.setBackgroundColor(ContextCompat.getColor(activity, R.color.audio_player_expanded_settings_selection))
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return voiceList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_audioplayer_settingstts, parent, false)
        return VoiceViewHolder(view)
    }

    /**
     * notifyDataSetChanged rebinds every row so each one re-reads audioTtsCurrentVoice. The marker
     * moves only once that preference holds the new voice's name.
     */
    private fun onVoiceClick(voice: Voice, view: View) {
        ttsPlayer.setVoice(voice)
        notifyDataSetChanged()
    }

    inner class VoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val row: ConstraintLayout = itemView.findViewById(R.id.audio_settingstts_row)
        val voiceText: TextView = itemView.findViewById(R.id.audio_settingstts_voice)
        val selection: View = itemView.findViewById(R.id.audio_settingstts_selection)
        val divider: View = itemView.findViewById(R.id.audio_settingstts_divider)
    }


}
