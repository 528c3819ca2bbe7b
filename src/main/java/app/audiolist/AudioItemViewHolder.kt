/*
 * Binds one playable row of the audio list: title, HTML lead, play or pause button, selection
 * tint, duration text and theme colors. The adapter calls bind with the item, its index among
 * non-section rows and a preformatted podcast duration. Clicks go back through the adapter's
 * listener properties, which are read at click time via bindingAdapter. Every visible state is set
 * on every bind, because a recycled holder would otherwise keep the previous row's listeners,
 * colors and visibility. The talkback flag is applied last, so it overrides the button visibility
 * chosen earlier.
 */
package app.audiolist

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemAudioBinding
import at.apa.pdfwlclient.data.model.PlaylistItem
import at.apa.pdfwlclient.whitelabel.R

/**
 * The dark-mode flag picks the darkmode color resources, and the adapter supplies its
 * inArticleReader value for it. All three flags stay fixed for the holder's lifetime.
 */
class AudioItemViewHolder(
    private val binding: ItemAudioBinding,
    private val isDarkModeEnabled: Boolean,
    private val isPodcast: Boolean,
    private val isTalkbackEnabled: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Turns remaining seconds into hours and minutes text, rounding up to the next whole minute by
     * adding 59 before dividing. Example: 3599 s gives 3658, which reaches 3600, so hours are 1
     * and minutes are 60 % 60 = 0, printed as "1 <hour> 0 <minute>". 125 s gives 184, so only "3
     * <minute>" is printed. Hours are taken modulo 24 and minutes modulo 60.
     */
    private fun formatRemainingDuration(context: Context, seconds: Long): String {
        val totalHours = (seconds + 59) / 3600 % 24
        val minutes = (seconds + 59) / 60 % 60

        return if (seconds + 59 >= 3600) {
            String.format(
                "%d %s %d %s",
                totalHours,
                context.getString(R.string.audio_podcast_remaining_duration_hour),
                minutes,
                context.getString(R.string.audio_podcast_remaining_duration_minute)
            )
        } else {
            String.format(
                "%d %s",
                minutes,
                context.getString(R.string.audio_podcast_remaining_duration_minute)
            )
        }
    }

    /**
     * relativePlaylistItemPosition is the item's index among non-section rows. It is null when the
     * adapter has no such index, and then the row and play button clicks do nothing.
     */
    fun bind(item: PlaylistItem, relativePlaylistItemPosition: Int?, podcastDurationStr: String) {
        val context = binding.root.context

        binding.title.text = item.title
        binding.lead.text = HtmlCompat.fromHtml(item.lead, HtmlCompat.FROM_HTML_MODE_LEGACY)

        binding.root.setOnClickListener {
            if (relativePlaylistItemPosition != null) {
                (bindingAdapter as AudioListAdapter?)?.onItemPlayListener?.invoke(
                    item,
                    relativePlaylistItemPosition
                )
            }
        }

        if (item.currentlyPlaying) {
            binding.playButton.visibility = View.GONE
            // Clears the hidden button's listener so a recycled holder cannot fire a stale action.
            binding.playButton.setOnClickListener(null)
            binding.pauseButton.apply {
                visibility = View.VISIBLE
                // Unlike the other callbacks, this passes bindingAdapterPosition, the absolute
                // adapter position that counts section rows, not the relative index.
                setOnClickListener {
                    (bindingAdapter as AudioListAdapter?)?.onItemActionListener?.invoke(
                        item,
                        bindingAdapterPosition
                    )
                }
            }
        } else {
            binding.pauseButton.visibility = View.GONE
            binding.pauseButton.setOnClickListener(null)
            binding.playButton.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    if (relativePlaylistItemPosition != null) {
                        // A selected item that is not currently playing routes play taps to
                        // onItemPauseListener; any other item goes to onItemPlayListener.
                        if (item.selectedItem) {
                            (bindingAdapter as AudioListAdapter?)?.onItemPauseListener?.invoke(
                                item,
                                relativePlaylistItemPosition
                            )
                        } else {
                            (bindingAdapter as AudioListAdapter?)?.onItemPlayListener?.invoke(
                                item,
                                relativePlaylistItemPosition
                            )
                        }
                    }
                }
            }
        }

        if (item.selectedItem) {
            val selectionColor = if (isDarkModeEnabled) {
                ContextCompat.getColor(binding.root.context, R.color.audio_list_selection_darkmode)
            } else {
                ContextCompat.getColor(binding.root.context, R.color.audio_list_selection)
            }

            binding.selectionBackground.setBackgroundColor(selectionColor)
        } else {
            binding.selectionBackground.setBackgroundColor(
                ContextCompat.getColor(
                    binding.root.context,
                    R.color.transparent
                )
            )
        }

        if (isPodcast) {
            binding.infoButton.setOnClickListener {
                (bindingAdapter as AudioListAdapter?)?.onItemInfoListener?.invoke(item)
            }
            when {
                // Priority is the playing label first, then the remaining time once progress
                // exists, else the total length formatted by the adapter.
                item.currentlyPlaying -> binding.podcastDuration.text =
                    binding.root.context.getString(R.string.audio_podcast_currentlyplaying)
                // currentProgress is in milliseconds and duration in whole seconds, so progress is
                // divided by 1000. Duration must parse as a number here, since toLong is used.
                // Example: duration "1800" and progress 600000 give 1200 s, shown as 20 minutes
                // remaining.
                item.currentProgress > 0 -> binding.podcastDuration.text =
                    binding.root.context.getString(
                        R.string.audio_podcast_remaining_duration,
                        formatRemainingDuration(binding.root.context, item.duration.toLong() - (item.currentProgress / 1000))
                    )
                else -> binding.podcastDuration.text =
                    binding.root.context.getString(R.string.audio_podcast_duration, podcastDurationStr)
            }
            binding.infoButton.visibility = View.VISIBLE
            binding.podcastDuration.visibility = View.VISIBLE
            binding.duration.visibility = View.GONE
        } else {
            // Non-podcast rows show the duration string unformatted, and podcastDurationStr goes
            // unused.
            binding.duration.text = item.duration
            binding.duration.visibility = View.VISIBLE
            binding.infoButton.visibility = View.GONE
            binding.podcastDuration.visibility = View.GONE
        }

        // Colors are reapplied on every bind in both branches so recycled views never keep the
        // other theme.
        if (isDarkModeEnabled) {
            binding.title.setTextColor(ContextCompat.getColor(context, R.color.audio_list_title_darkmode))
            binding.lead.setTextColor(ContextCompat.getColor(context, R.color.audio_list_lead_darkmode))
            binding.duration.setTextColor(ContextCompat.getColor(context, R.color.audio_list_duration_darkmode))
            binding.podcastDuration.setTextColor(ContextCompat.getColor(context, R.color.audio_list_duration_darkmode))
            binding.divider.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.audio_list_divider_darkmode
                )
            )

            binding.playButton.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.audio_player_buttons_darkmode
                )
            )
            binding.pauseButton.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.audio_player_buttons_darkmode
                )
            )
        } else {
            binding.title.setTextColor(ContextCompat.getColor(context, R.color.audio_list_title))
            binding.lead.setTextColor(ContextCompat.getColor(context, R.color.audio_list_lead))
            binding.duration.setTextColor(ContextCompat.getColor(context, R.color.audio_list_duration))
            binding.podcastDuration.setTextColor(ContextCompat.getColor(context, R.color.audio_list_duration))
            binding.divider.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.audio_list_divider
                )
            )

            binding.playButton.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.audio_player_buttons
                )
            )
            binding.pauseButton.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.audio_player_buttons
                )
            )
        }

        if (isTalkbackEnabled) {
            // INVISIBLE hides the controls but keeps their layout space, and the row click
            // listener stays active.
            binding.playButton.visibility = View.INVISIBLE
            binding.pauseButton.visibility = View.INVISIBLE
            binding.selectionBackground.visibility = View.INVISIBLE
        }
    }
}
