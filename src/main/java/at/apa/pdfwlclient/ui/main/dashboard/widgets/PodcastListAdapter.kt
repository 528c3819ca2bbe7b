/*
 * Binds a list of podcasts to RecyclerView rows built from PodcastItemBinding, each showing a
 * title, an image loaded with Glide and a placeholder view. setItems replaces the whole list and
 * triggers a full rebind. onBindViewHolder then builds the title, adjusts the image layout
 * according to the fullSizeImage flag given at construction, and starts or clears the image load.
 * PodcastImageListener reports the load result back to the same holder, so the placeholder is
 * shown on failure and hidden on success. A tap on a row passes its podcast to onItemClick.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PodcastItemBinding
import app.util.AppUtils
import app.util.ViewUtils
import podcast.feed.Podcast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import timber.log.Timber

class PodcastListAdapter(
    private val fullSizeImage: Boolean,
    private val viewUtil: ViewUtils,
    private val onItemClick: (Podcast) -> Unit
) : RecyclerView.Adapter<PodcastListAdapter.PodcastViewHolder>() {

    /**
     * Only setItems replaces this list, so isEmpty and getItemCount always read the same list.
     */
    private var items = listOf<Podcast>()

    val isEmpty: Boolean
        get() = items.isEmpty()

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) {
        val item = items[position]

        // Audio Player Titel anhängen (wenn nicht null und Titel vorhanden)
        val audioPlayerObject = item.audioPlayerObject
        // The suffix comes from the second playlist entry, index 1, so the playlist needs at least
        // two entries. For example, title "News" with entry title " Morning " gives "News
        // Morning".
        if (audioPlayerObject != null && audioPlayerObject.playListItems.size > 1
            && audioPlayerObject.playListItems[1].title.isNotEmpty()
        ) {
            // trim { it <= ' ' } strips spaces and control characters from both ends of the suffix
            // only, not from the item title.
            holder.binding.podcastTitle.text = item.title + " " + audioPlayerObject.playListItems[1].title.trim { it <= ' ' }
        } else {
            holder.binding.podcastTitle.text = item.title
        }

        // Bild margin und koordinaten, wobei bei "fullSizeImage" alles 0 ist
        if (fullSizeImage) {
            // The cast requires the image's direct parent to be a ConstraintLayout. The set copies
            // the current constraints, pins all four image edges to the root with zero margin, and
            // applies them back.
            val rootLayout = holder.binding.podcastImage.parent as ConstraintLayout
            val constraintSet = ConstraintSet()
            constraintSet.clone(rootLayout)
            constraintSet.connect(holder.binding.podcastImage.id, ConstraintSet.TOP, rootLayout.id, ConstraintSet.TOP, 0)
            constraintSet.connect(holder.binding.podcastImage.id, ConstraintSet.BOTTOM, rootLayout.id, ConstraintSet.BOTTOM, 0)
            constraintSet.connect(holder.binding.podcastImage.id, ConstraintSet.LEFT, rootLayout.id, ConstraintSet.LEFT, 0)
            constraintSet.connect(holder.binding.podcastImage.id, ConstraintSet.RIGHT, rootLayout.id, ConstraintSet.RIGHT, 0)
            constraintSet.applyTo(rootLayout)

            // The margins are also cleared on the view's own layout params, which are then
            // reassigned so the view lays out again.
            val params = holder.binding.podcastImage.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            holder.binding.podcastImage.layoutParams = params
            // Padding of 12, 4, 12 and 30 dp is converted to pixels through viewUtil.
            holder.binding.podcastTitle.setPadding(viewUtil.dpToPx(12f), viewUtil.dpToPx(4f), viewUtil.dpToPx(12f), viewUtil.dpToPx(30f))
        } else {
            // Clips the image to the view's outline in the layout that is not full size.
            holder.binding.podcastImage.clipToOutline = true
        }

        // Wenn item.image nicht leer ist, dann
        // Bild auf dem ImageView mittels Glide laden. Wenn erfolgreich, dann das Default-Image hidden (VISIBILITY.INVISIBLE)
        if (item.image.isNotEmpty()) {
            // A Glide request starts only when the context passes AppUtils.isValidActivityContext.
            // The URL is trimmed of surrounding whitespace before loading.
            if (AppUtils.isValidActivityContext(holder.binding.podcastImage.context)) {
                Glide.with(holder.binding.podcastImage.context)
                        .load(item.image.trim { it <= ' ' })
                        .listener(PodcastImageListener(holder))
                        .into(holder.binding.podcastImage)
            }

        } else {
            if (AppUtils.isValidActivityContext(holder.binding.podcastImage.context)) {
                // Clearing cancels any request or image left from an earlier binding of this
                // recycled row.
                Glide.with(holder.binding.podcastImage.context).clear(holder.binding.podcastImage)
            }
            holder.binding.podcastPlaceholder.setVisibility(View.VISIBLE)
        }

        // The lambda captures this row's current item, so after a rebind a tap reports the new
        // podcast.
        holder.binding.root.setOnClickListener { onItemClick(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastViewHolder {
        return PodcastViewHolder(PodcastItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(value: List<Podcast>) {
        items = value
        notifyDataSetChanged()
    }


    class PodcastViewHolder(val binding: PodcastItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Keeps the holder it was created for. Both callbacks return false, so Glide still applies its
     * own handling to the target.
     */
    private class PodcastImageListener(private val holder: PodcastViewHolder) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            Timber.w("Rss Image onLoadFailed")
            holder.binding.podcastPlaceholder.setVisibility(View.VISIBLE)
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            holder.binding.podcastPlaceholder.setVisibility(View.INVISIBLE)
            return false
        }
    }
}
