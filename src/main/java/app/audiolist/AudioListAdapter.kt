/*
 * Feeds a RecyclerView with a flat playlist of section headers and playable items, and keeps the
 * highlighted row in step with the audio or text-to-speech player. setData2 stores the list and
 * builds two id lookups: one for adapter positions of all rows and one for indices among only the
 * playable rows. Player state callbacks change PlaylistItem flags in place, notify the affected
 * row range and smooth-scroll to the new selection. updateProgress only records progress for the
 * next bind. Holders read the listener properties at click time, so listeners may be set after
 * binding.
 */
package app.audiolist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.audio2.AudioPlayerController
import app.ui.binding.ItemAudioBinding
import app.ui.binding.SectionAudioBinding
import app.util.DateUtil
import app.util.DeviceHelper
import at.apa.pdfwlclient.audio.tts.TtsPlayerManager
import at.apa.pdfwlclient.data.model.PlaylistItem
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import kotlin.math.max
import kotlin.math.min
import timber.log.Timber

class AudioListAdapter(
    private val isPodcast: Boolean,
    private val context: Context,
    private val dateUtil: DateUtil,
    private val deviceHelper: DeviceHelper,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The PlaylistItem objects are shared with the caller, and their selectedItem,
     * currentlyPlaying, loading and currentProgress fields are written in place.
     */
    private var items: List<PlaylistItem> = emptyList()
    /**
     * Maps item id to its index among non-section items, while positionsById maps id to adapter
     * position. For duplicate ids the later entry wins.
     */
    private var sectionFreePositions: Map<String, Int> = mapOf()
    private var positionsById: Map<String, Int> = mapOf()

    private var selectedPosition: Int? = null
    private var lastPlayerState: AudioPlayerController.AudioPlayerUiState? = null
    private var lastTtsState: TtsPlayerManager.TtsPlayerUiState? = null

    var onItemInfoListener: ((PlaylistItem) -> Unit)? = null

    fun setOnItemInfo(listener: (PlaylistItem) -> Unit) {
        onItemInfoListener = listener
    }
    var onItemPlayListener: ((PlaylistItem, relativeItemPosition: Int) -> Unit)? = null
    var onItemActionListener: ((PlaylistItem, relativeItemPosition: Int) -> Unit)? = null
    var onItemPauseListener: ((PlaylistItem, relativeItemPosition: Int) -> Unit)? = null

    fun setOnItemPlay(listener: (PlaylistItem, relativeItemPosition: Int) -> Unit) {
        onItemPlayListener = listener
    }

    fun setOnItemPause(listener: (PlaylistItem, relativeItemPosition: Int) -> Unit) {
        onItemPauseListener = listener
    }

    fun setOnItemAction(listener: (PlaylistItem, relativeItemPosition: Int) -> Unit) {
        onItemActionListener = listener
    }

    /**
     * Computed once at construction. onCreateViewHolder passes it to both holders as their
     * dark-mode flag.
     */
    private var inArticleReader: Boolean =
        context is ArticleReaderActivity && context.preferencesHelper.isArticleReaderEnabled()

    /**
     * Read once here for the holders, whereas changeCurrentlySelectedTts queries touch exploration
     * again on every call.
     */
    private var talkbackEnabled = deviceHelper.isTouchExplorationEnabled2(context)

    private var initialScroll: Boolean = true
    private var recyclerView: RecyclerView? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        val item = items[position]
        // 0 = section header, 1 = audio item
        return when (item.isSection) {
            true -> 0
            else -> 1
        }
    }

    /**
     * Resets the flags of the selected row and redraws it. selectedPosition keeps its value, so
     * the next state change resets that row again.
     */
    fun clearSelection() {
        selectedPosition?.let {
            items[it].selectedItem = false
            items[it].currentlyPlaying = false
            items[it].loading = false
            notifyItemChanged(it)
        }
    }

    fun setData(audioListItems: List<PlaylistItem>, recyclerView: RecyclerView?) = setData2(audioListItems, recyclerView)

    fun setData2(audioListItems: List<PlaylistItem>, recyclerView: RecyclerView?) {
        Timber.d("Audio -> AudioListAdapter setData()")
        items = audioListItems
        this.recyclerView = recyclerView
        // The first item flagged selectedItem becomes the selection. indexOfFirst returns -1 when
        // no item is flagged, and that is mapped to null.
        selectedPosition = audioListItems.indexOfFirst { it.selectedItem }.let {
            if (it == -1) {
                null
            } else {
                it
            }
        }
        val playingItems = items.filter { !it.isSection }
        // Example: [Section A, x, y, Section B, z] gives sectionFreePositions x=0, y=1, z=2 and
        // positionsById x=1, y=2, z=4.
        sectionFreePositions = playingItems.withIndex().associate { (index, item) -> item.id to index }
        positionsById = items.withIndex().associate { (index, item) -> item.id to index }
        // Lists of more than 100 items run without item animations on the stored recyclerView.
        if (audioListItems.size > 100) {
            this.recyclerView?.itemAnimator = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            SectionViewHolder(
                SectionAudioBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                inArticleReader,
                isPodcast
            )
        } else {
            AudioItemViewHolder(
                ItemAudioBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                inArticleReader,
                isPodcast,
                talkbackEnabled
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        if (holder is AudioItemViewHolder) {
            val podcastDuration = if (isPodcast) {
                // Podcast durations are whole seconds formatted by dateUtil, and a non-numeric
                // value yields an empty string.
                item.duration.toLongOrNull()?.let { dateUtil.formatSeconds(it) } ?: ""
            } else {
                item.duration
            }
            holder.bind(item, sectionFreePositions[item.id], podcastDuration)
        } else if (holder is SectionViewHolder) {
            holder.bind(item)
        }
    }

    fun onAudioPlayerStateChanged(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) = changeCurrentlySelected(audioPlayerUiState)

    fun changeCurrentlySelected(audioPlayerUiState: AudioPlayerController.AudioPlayerUiState) {
        Timber.d("Audio -> AudioListAdapter changeCurrentlySelected: audioPlayerUiState: $audioPlayerUiState")

        // Only a state that matched a row is stored, so a repeated state whose media id is unknown
        // is processed again.
        if (lastPlayerState == audioPlayerUiState) return

        // The old row is reset without its own notify; the range notify below covers it when a new
        // row is found.
        selectedPosition?.let {
            items[it].selectedItem = false
            items[it].currentlyPlaying = false
            items[it].loading = false
        }

        positionsById[audioPlayerUiState.currentMediaItem.mediaId]?.let {
            items[it].selectedItem = true
            items[it].currentlyPlaying = audioPlayerUiState.isPlaying
            // Redraws every row between the old and new selection. Example: old 2 and new 5 give
            // start 2 and count 5 - 2 + 1 = 4. With no old selection, the fallbacks give start 5
            // and count 1.
            notifyItemRangeChanged(
                min(selectedPosition ?: Int.MAX_VALUE, it),
                max(selectedPosition ?: 0, it) - min(selectedPosition ?: Int.MAX_VALUE, it) + 1
            )
            // Scrolling happens only when the selection moves, or once for the first matched state
            // even if the row is already selected.
            if (selectedPosition == null || selectedPosition != it || initialScroll) {
                selectedPosition = it
                scrollToSelectedItem()
                initialScroll = false
            }
            lastPlayerState = audioPlayerUiState
        }
    }

    private fun scrollToSelectedItem() {
        Timber.d("Audio -> AudioListAdapter scrollToSelectedItem: %s/%s", selectedPosition, itemCount)
        selectedPosition?.let {
            // Posting runs the scroll later on the view's message queue rather than inside the
            // state callback.
            recyclerView?.post {
                scrollToPosition(it)
            }
        }
    }

    private fun scrollToPosition(position: Int) {
        // Starts a non-touch vertical nested scroll so that nested scrolling parents take part in
        // the smooth scroll.
        recyclerView?.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH)
        recyclerView?.smoothScrollToPosition(position)
    }

    fun onTtsStateChanged(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) = changeCurrentlySelectedTts(ttsPlayerUiState)

    fun changeCurrentlySelectedTts(ttsPlayerUiState: TtsPlayerManager.TtsPlayerUiState) {

        if (lastTtsState == ttsPlayerUiState) return

        selectedPosition?.let {
            items[it].selectedItem = false
            items[it].currentlyPlaying = false
            items[it].loading = false
        }

        positionsById[ttsPlayerUiState.currentMediaItem?.id ?: ""]?.let {
            items[it].selectedItem = true
            items[it].currentlyPlaying = ttsPlayerUiState.isPlaying
            // With touch exploration on, flags change without a redraw, so the row updates only
            // when it is next bound.
            if (!deviceHelper.isTouchExplorationEnabled2(context)) {
                notifyItemRangeChanged(
                    min(selectedPosition ?: Int.MAX_VALUE, it),
                    max(selectedPosition ?: 0, it) - min(selectedPosition ?: Int.MAX_VALUE, it) + 1
                )
            }
            if (selectedPosition == null || selectedPosition != it || initialScroll) {
                selectedPosition = it
                scrollToSelectedItem()
                initialScroll = false
            }
            lastTtsState = ttsPlayerUiState
        }
    }

    /**
     * Stores progress in milliseconds without notifying, so the remaining time appears when the
     * row is next bound. Unknown ids are ignored.
     */
    fun updateProgress(playlistItemId: String, progressInMillis: Long) {
        positionsById[playlistItemId]?.let { position ->
            items[position].currentProgress = progressInMillis
        }
    }

    companion object {
    }
}
