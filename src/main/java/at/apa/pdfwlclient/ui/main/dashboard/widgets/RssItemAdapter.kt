/*
 * Shows VideoItem entries as RecyclerView rows with a title and a Glide-loaded image, and passes
 * taps to onItemClick. The holder owns its binding and does the per-row work: bind fills the text,
 * the click handler and the image, and applyPadding stretches the image over the whole row and
 * pads the text. onBindViewHolder calls bind for each row and then calls applyPadding only when
 * widgetFullSizeImage is set. setItems replaces the whole list, and every row is then rebound.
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
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.ui.binding.WidgetVideocastItemBinding
import feed.VideoItem
import app.util.ViewUtils
import timber.log.Timber

class RssItemAdapter(
    private val widgetFullSizeImage: Boolean,
    private val viewUtil: ViewUtils,
    private val onItemClick: (item: VideoItem) -> Unit,
) : RecyclerView.Adapter<RssItemAdapter.RssItemViewHolder>() {

    /**
     * The holder keeps the onItemClick passed in by onCreateViewHolder so that bind can attach it
     * to each item.
     */
    class RssItemViewHolder(
        private val binding: WidgetVideocastItemBinding,
        private val onItemClick: (item: VideoItem) -> Unit
    ) :
        RecyclerView.ViewHolder(binding.container) {
        fun bind(item: VideoItem) {
            // A null or empty title clears the current text.
            item.title?.takeIf { it.isNotEmpty() }?.let {
                binding.text.text = item.title
            } ?: run { binding.text.text = "" }

            // The listener captures this item, so binding a recycled holder again replaces it.
            binding.container.setOnClickListener {
                onItemClick(item)
            }

            // takeIf lets through only non-empty URLs, so the !! cannot fail; for a null or empty
            // URL, the run block clears any earlier Glide request on this recycled view and shows
            // the placeholder.
            item.imageUrl.takeIf { it.isNullOrEmpty().not() }?.let { loadImage(it!!) }
                ?: run {
                    Glide.with(binding.image.context).clear(binding.image)
                    binding.noImageContainer.visibility = View.VISIBLE
                }
            // Clipping to the outline is set on every bind, whether or not the full-size layout is
            // used.
            binding.image.clipToOutline = true
        }

        /**
         * Expects at least four values in left, top, right, bottom order; a shorter array throws
         * IndexOutOfBoundsException. It also assumes the image's parent is a ConstraintLayout.
         */
        fun applyPadding(paddingValues: IntArray) {
            val constraintLayout = binding.image.parent as ConstraintLayout

            val constraintSet = ConstraintSet()
            // Cloning copies the current constraints, so only the image's four edges are changed.
            constraintSet.clone(constraintLayout)

            constraintSet.connect(
                binding.image.id, ConstraintSet.TOP, constraintLayout.id, ConstraintSet.TOP, 0
            )
            constraintSet.connect(
                binding.image.id,
                ConstraintSet.BOTTOM,
                constraintLayout.id,
                ConstraintSet.BOTTOM,
                0
            )
            constraintSet.connect(
                binding.image.id, ConstraintSet.RIGHT, constraintLayout.id, ConstraintSet.RIGHT, 0
            )
            constraintSet.connect(
                binding.image.id, ConstraintSet.LEFT, constraintLayout.id, ConstraintSet.LEFT, 0
            )

            // The changed constraints take effect only once they are applied to the layout.
            constraintSet.applyTo(constraintLayout)


            (binding.image.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, 0, 0, 0)
            // Reassigning the params makes the view pick up the zeroed margins and request a new
            // layout.
            binding.image.layoutParams = binding.image.layoutParams

            binding.text.setPadding(
                paddingValues[0],
                paddingValues[1],
                paddingValues[2],
                paddingValues[3]
            )
        }

        /**
         * Both callbacks return false so Glide still handles the target itself; they only toggle
         * the placeholder.
         */
        private fun loadImage(imageUrl: String) {
            Glide.with(binding.image.context)
                .load(imageUrl.trim())
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Drawable?>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        Timber.w("Rss Image onLoadFailed")
                        // A failed load leaves the placeholder visible.
                        binding.noImageContainer.visibility = View.VISIBLE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // INVISIBLE hides the placeholder while keeping its space in the layout.
                        binding.noImageContainer.visibility = View.INVISIBLE
                        return false
                    }
                }).into(binding.image)
        }
    }

    private var items = emptyList<VideoItem>()

    fun isEmpty(): Boolean = items.isEmpty()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<VideoItem>) {
        items = newItems
        // Without a diff, the whole list is rebound after each replacement.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RssItemViewHolder =
        RssItemViewHolder(
            WidgetVideocastItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            onItemClick,
        )

    override fun onBindViewHolder(holder: RssItemViewHolder, position: Int) {
        // The position stays within range because getItemCount reports the size of the same list.
        val item = items[position]
        holder.bind(item)
        // applyPadding runs after bind, so the full-size constraints and text padding are applied
        // on top of the freshly bound row.
        if (widgetFullSizeImage) {
            // For example, with a viewUtil that returns 2 px per dp this yields 24, 8, 24 and 60
            // pixels.
            holder.applyPadding(
                intArrayOf(
                    // left, top, right, bottom
                    viewUtil.dpToPx(12f),
                    viewUtil.dpToPx(4f),
                    viewUtil.dpToPx(12f),
                    viewUtil.dpToPx(30f),
                )
            )
        }
    }

    override fun getItemCount(): Int = items.size


    /**
     * A property form of isEmpty(); the JvmName keeps its Java getter from clashing with the
     * isEmpty() method, which would otherwise have the same JVM signature.
     */
    val isEmpty: Boolean
        @JvmName("isEmptyValue") get() = isEmpty()
}
