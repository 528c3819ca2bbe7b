/*
 * Binds a section header row of the audio list: its title, wrapped in an episodes string for
 * podcasts, plus text and background colors from the normal or darkmode resources. The adapter
 * creates it for items with isSection set.
 */
package app.audiolist

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SectionAudioBinding
import at.apa.pdfwlclient.data.model.PlaylistItem
import at.apa.pdfwlclient.whitelabel.R

/**
 * isDarkModeEnabled receives the adapter's inArticleReader value.
 */
class SectionViewHolder(
    private val binding: SectionAudioBinding,
    private val isDarkModeEnabled: Boolean,
    private val isPodcast: Boolean
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(playlistItem: PlaylistItem) {

        val context = binding.root.context

        // The podcast string takes the section title as its format argument.
        binding.sectionTitle.text = if (isPodcast) {
            context.getString(R.string.audio_podcast_episodes, playlistItem.title)
        } else {
            playlistItem.title
        }

        // Both colors are set in each branch so a recycled header never keeps the other theme.
        if (isDarkModeEnabled) {
            binding.sectionTitle.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.audio_list_section_darkmode
                )
            )
            binding.sectionTitle.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.audio_list_section_background_darkmode
                )
            )
        } else {
            binding.sectionTitle.setTextColor(ContextCompat.getColor(context, R.color.audio_list_section))
            binding.sectionTitle.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.audio_list_section_background
                )
            )
        }
    }
}
