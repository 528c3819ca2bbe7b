/*
 * Binds a list of RssArticle items into RecyclerView rows that show a title and a Glide-loaded
 * image, and passes taps to onItemClick. The list is replaced as a whole through setItems
 * (setArticles forwards to it), which rebinds every row. onBindViewHolder fills the text,
 * stretches the image over the whole row when widgetFullSizeImage is set, and starts the image
 * load. An ArticleImageListener created for each load shows or hides the row's no-image
 * placeholder depending on whether Glide succeeds.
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
import app.ui.binding.RssFeedItemBinding
import app.rss.RssArticle
import app.util.ViewUtils
import timber.log.Timber

class ArticleWidgetAdapter(
    private val widgetFullSizeImage: Boolean,
    private val viewUtil: ViewUtils,
    private val onItemClick: (item: RssArticle) -> Unit,
) :
    RecyclerView.Adapter<ArticleWidgetAdapter.ArticleViewHolder>() {
    /**
     * Holds the caller's list reference; only setItems replaces it, and nothing here mutates it.
     */
    private var articles = emptyList<RssArticle>()

    fun isEmpty(): Boolean = articles.isEmpty()

    fun setArticles(list: List<RssArticle>) = setItems(list)

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<RssArticle>) {
        articles = list
        // No diff is computed between the old and new lists, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return articles.size
    }

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        // The position is always below articles.size because getItemCount reads the same list.
        val article = articles[position]

        // A null or empty title clears the text view.
        if (!article.title.isNullOrEmpty()) {
            holder.binding.rssText.text = article.title
        } else {
            // Clearing matters because holders are reused; without it a recycled row would keep
            // the previous article's title.
            holder.binding.rssText.text = ""
        }

        if (widgetFullSizeImage) {
            // Assumes the image's direct parent is a ConstraintLayout; the cast throws for any
            // other parent.
            val constraintLayout = holder.binding.rssImage.parent as ConstraintLayout

            val constraintSet = ConstraintSet()
            // Cloning copies the layout's current constraints, so only the image's four edges
            // change below.
            constraintSet.clone(constraintLayout)

            // Pinning all four edges to the parent with zero margin makes the image cover the
            // whole row.
            constraintSet.connect(holder.binding.rssImage.id, ConstraintSet.TOP, constraintLayout.id, ConstraintSet.TOP, 0)
            constraintSet.connect(holder.binding.rssImage.id, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM, 0)
            constraintSet.connect(holder.binding.rssImage.id, ConstraintSet.RIGHT, constraintLayout.id, ConstraintSet.RIGHT, 0)
            constraintSet.connect(holder.binding.rssImage.id, ConstraintSet.LEFT, constraintLayout.id, ConstraintSet.LEFT, 0)

            constraintSet.applyTo(constraintLayout)


            (holder.binding.rssImage.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, 0, 0, 0)
            // Reassigning the same params object makes the view pick up the zeroed margins and
            // request a new layout.
            holder.binding.rssImage.layoutParams = holder.binding.rssImage.layoutParams

            // Converts the dp values to pixels through viewUtil: 12 dp on the left and right, 4 dp
            // on top and 30 dp at the bottom.
            holder.binding.rssText.setPadding(
                // l  t   r   b
                viewUtil.dpToPx(12f), viewUtil.dpToPx(4f), viewUtil.dpToPx(12f), viewUtil.dpToPx(30f)
            )
        } else {
            // Clips the image to its view outline, but only in the layout that is not full size.
            holder.binding.rssImage.clipToOutline = true
        }

        // The URL is trimmed of surrounding whitespace before Glide loads it.
        if (!article.image.isNullOrEmpty()) {
            Glide.with(holder.binding.rssImage.context)
                .load(article.image.trim())
                .listener(ArticleImageListener(holder))
                .into(holder.binding.rssImage)
        } else {
            // Clearing cancels any pending load and removes an image left over from a recycled row
            // before the placeholder is shown.
            Glide.with(holder.binding.rssImage.context).clear(holder.binding.rssImage)
            holder.binding.noImageContainer.visibility = View.VISIBLE
        }

        // The lambda captures the article bound here, so the next bind replaces it with that row's
        // item.
        holder.binding.containerLayout.setOnClickListener {
            onItemClick(article)
        }
    }

    /**
     * The holder's item view is the binding's containerLayout, which also receives the click
     * listener.
     */
    class ArticleViewHolder(val binding: RssFeedItemBinding) :
        RecyclerView.ViewHolder(binding.containerLayout)

    /**
     * Keeps the holder so both callbacks can toggle its placeholder; returning false in each lets
     * Glide go on with its default handling of the target.
     */
    class ArticleImageListener(private val holder: ArticleViewHolder) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable?>,
            isFirstResource: Boolean,
        ): Boolean {
            Timber.w("Rss Image onLoadFailed")
            // A failed load shows the placeholder over the empty image.
            holder.binding.noImageContainer.visibility = View.VISIBLE
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            // INVISIBLE hides the placeholder but keeps its layout space, unlike GONE.
            holder.binding.noImageContainer.visibility = View.INVISIBLE
            return false
        }

    }

    /**
     * Passing false for attachToParent leaves attaching the row to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        return ArticleViewHolder(
            RssFeedItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }
}
