/*
 * Shows a news ticker channel as a RecyclerView list in which news items and ad slots are
 * interleaved. setData turns the channel's items and ads into one display list via buildItems,
 * builds a map from display positions back to news item indices, and refreshes the whole list.
 * getItemViewType, onCreateViewHolder and onBindViewHolder then pick and fill a layout by form
 * factor, item type and content type. Images load through ImageCache, which calls back into this
 * adapter. Ad holders create their ad view on bind and hand it back to ConfigLoader when recycled.
 * Until setData is called, the list is empty.
 */
package newsticker

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import at.apa.pdfwlclient.whitelabel.R
import app.ads.ConfigLoader
import app.util.DateUtil
import app.util.ImageCache
import app.util.ViewUtils
import newsticker.NewsTickerAd
import newsticker.NewsTickerChannel
import newsticker.NewsTickerItem
import timber.log.Timber

class NewsTickerAdapter constructor(
    private val context: Context,
    private val imageUtil: ImageCache,
    private val dateUtil: DateUtil,
    private val viewUtil: ViewUtils,
    private val channelTitle: String,
    private val delegateBrandingMethods: ConfigLoader
) : RecyclerView.Adapter<ViewHolder>(), ImageCache.ImageCacheCallback {
    /**
     * Phones only ever use HERO, SECOND and AD. Tablets use all four view types.
     */
    companion object {
        private const val VIEW_TYPE_HERO: Int = 0
        private const val VIEW_TYPE_SECOND: Int = 1
        private const val VIEW_TYPE_THIRD: Int = 2
        private const val VIEW_TYPE_AD: Int = 3
    }

    /**
     * Both flags are read once, when the adapter is constructed, and every layout decision
     * afterwards uses these values.
     */
    private var isTablet: Boolean = context.resources.getBoolean(R.bool.isTablet)
    private var isSevenInchTablet: Boolean = context.resources.getBoolean(R.bool.isSevenInchTablet)

    /**
     * VectorDrawableCompat.create returns a nullable drawable. Passing null to setImageDrawable
     * simply clears the icon.
     */
    private val paidContentIcon: VectorDrawableCompat? = VectorDrawableCompat.create(context.resources, R.drawable.ic_newsticker_paidcontent, null)
    private val freeContentIcon: VectorDrawableCompat? = VectorDrawableCompat.create(context.resources, R.drawable.ic_newsticker_freecontent, null)

    private var channel: NewsTickerChannel? = null
    /**
     * This is the display list: news items and ads in screen order. Every position-based method
     * indexes into it.
     */
    private var items: List<NewsTickerListItem> = ArrayList()
    private var premiumContentTypes: Set<String> = emptySet()
    private var adPositions: MutableList<Int> = ArrayList()
    /**
     * Maps a display position to the index of that news item in channel.items. Positions that hold
     * ads have no key.
     */
    private var positionToIndex: Map<Int, Int> = emptyMap()
    private var onItemClickListener: ((item: NewsTickerItem) -> Unit)? = null

    /**
     * Ads are sorted by position and inserted one at a time. offset counts the ads already
     * inserted, so on phones an ad's position counts news items only. Example with news items
     * A,B,C,D and ads at 1 and 3: the first ad goes to index 1, giving A,ad,B,C,D; the second goes
     * to 3+1=4, giving A,ad,B,C,ad,D. Two ads with the same position end up next to each other.
     * Any index past the end is appended.
     */
    private fun buildItems(newsTickerItems: List<NewsTickerItem>, ads: List<NewsTickerAd>): List<NewsTickerListItem> {
        val sortedAds = ads.sortedBy { it.position }
        val itemEntries = newsTickerItems.map { ItemEntry(it) }
        val result: MutableList<NewsTickerListItem> =  itemEntries.toMutableList()

        if (isTablet) {
            val mappedAds = sortedAds.map {
                // On tablets, positions 0 and 1 stay as they are, and any other position p becomes
                // 3p-3. For example, p=2 becomes 3, p=3 becomes 6 and p=4 becomes 9, before offset
                // is added.
                val index = if (it.position == 0 || it.position == 1) it.position else it.position * 2 + (it.position - 3)
                Pair(index, it)
            }
            var offset = 0
            mappedAds.forEach { indexedAd ->
                if ((indexedAd.first + offset) >= result.size) {
                    // current insert index out of bounds
                    result.add(AdEntry(indexedAd.second))
                } else {
                    result.add(indexedAd.first + offset, AdEntry(indexedAd.second))
                }
                offset++
            }
        } else {
            // offset compensates inserted items during iteration
            var offset = 0
            sortedAds.forEach { ad ->
                if ((ad.position + offset) >= result.size) {
                    // current insert index out of bounds
                    result.add(AdEntry(ad))
                } else {
                    result.add(ad.position + offset, AdEntry(ad))
                }
                offset++
            }
        }

        return result
    }

    /**
     * On tablets the image keeps its space and shows a fallback colour. On phones the image is
     * removed from layout, and the date view in the same ConstraintLayout gets 12dp of bottom
     * padding instead.
     */
    override fun onImageLoadFailed(imageView: ImageView) {
        Timber.w("onImageLoadFailed imageView: $imageView")
        if (isTablet) {
            imageView?.setBackgroundColor(ContextCompat.getColor(context, R.color.newsticker_list_image_view_fallback_color))
        } else {
            imageView?.visibility = View.GONE
            (imageView?.parent as ConstraintLayout).findViewById<TextView>(R.id.newsticker_item_date)?.setPadding(0, 0, 0, viewUtil.dpToPx(12f))
        }
    }

    /**
     * onBindViewHolder never resets image visibility. A recycled phone row hidden by an earlier
     * failure becomes visible again only through this callback.
     */
    override fun onImageLoaded(imageView: ImageView) {
        Timber.d("onImageLoaded imageView: $imageView")
        imageView?.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    /**
     * The value from super is ignored; the type comes only from the entry. Type 1 always maps to
     * HERO. On tablets, type 2 maps to SECOND and anything else to THIRD. On phones, everything
     * that is not type 1 maps to SECOND.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position).let {
            val entry = items[position]
            return when (entry) {
                is AdEntry -> VIEW_TYPE_AD
                is ItemEntry -> if (isTablet) {
                    when (entry.item.type) {
                        1 -> VIEW_TYPE_HERO
                        2 -> VIEW_TYPE_SECOND
                        else -> VIEW_TYPE_THIRD
                    }
                } else {
                    if (entry.item.type == 1) VIEW_TYPE_HERO else VIEW_TYPE_SECOND
                }
            }
        }
    }

    /**
     * Returns -1 when no news item has that guid. Ad entries never match.
     */
    fun findPositionByGuid(newsTickerItemGuid: String): Int {
        return items.indexOfFirst {
            it is ItemEntry && it.item.guid == newsTickerItemGuid
        }
    }

    /**
     * Returns null both for ad positions and for positions outside the list.
     */
    fun getItemAt(position: Int): NewsTickerItem? {
        return (items.getOrNull(position) as? ItemEntry)?.item
    }

    /**
     * Returns -1 for positions that hold no news ticker item, e.g. ads.
     */
    fun getOriginalIndex(position: Int): Int {
        return positionToIndex[position] ?: -1
    }

    /**
     * Returns false for positions outside the list.
     */
    fun isAdAt(position: Int): Boolean {
        return items.getOrNull(position) is AdEntry
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(channel: NewsTickerChannel, premiumContentTypes: Set<String>) {
        adPositions.clear()

        Timber.i("NewsTicker -> setData for ${channel.title}")

        this.premiumContentTypes = premiumContentTypes
        this.channel = channel
        items = buildItems(channel.items, channel.ads)

        // Example: for items [A, ad, B], the indexed pairs are (0,A),(1,ad),(2,B). After dropping
        // the ad, they are renumbered to 0→0 and 2→1, so position 1 has no entry.
        positionToIndex = items.mapIndexed { index, item -> index to item }
            .filter { it.second is ItemEntry }
            .mapIndexed { index, (displayPosition, _) -> displayPosition to index }
            .toMap()
        // The whole list is rebound; no diffing is done.
        notifyDataSetChanged()
    }

    /**
     * Passing null disables clicks. The listener is looked up at click time, so a change here also
     * applies to rows that are already bound.
     */
    fun setOnItemClickListener(listener: ((item: NewsTickerItem) -> Unit)?) {
        onItemClickListener = listener
    }

    /**
     * The holder casts depend on getItemViewType mapping every AdEntry to AD, and
     * onCreateViewHolder building an AdViewHolder for it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        if (item is AdEntry) {
            (holder as AdViewHolder).bind(item.ad, position)
        } else if (item is ItemEntry) {
            val itemHolder = holder as ItemViewHolder
            itemHolder.titleView.apply {
                text = item.item.title
            }

            // Only the tablet hero layout creates a HeroViewHolder. As a result, the lead text is
            // never shown on phones, and it is also hidden on seven-inch tablets.
            if (itemHolder is HeroViewHolder) {
                if (item.item.lead.isNotEmpty() && !isSevenInchTablet) {
                    itemHolder.leadView.apply {
                        text = item.item.lead
                        visibility = View.VISIBLE
                    }
                } else {
                    itemHolder.leadView.visibility = View.GONE
                }
            }

            // A content type listed in premiumContentTypes shows freeContentIcon when
            // isFreeContentVisible is set. A non-empty content type that is not listed shows
            // paidContentIcon when isPaidContentVisible is set. An empty content type follows the
            // free-icon rule. Every branch sets visibility, so a recycled row never keeps a stale
            // icon. With no channel, every check fails and the icon is hidden.
            if (item.item.contentType.isNotEmpty()) {
                if (premiumContentTypes.contains(item.item.contentType)) {
                    if (channel?.isFreeContentVisible == true) {
                        itemHolder.paidContentIconView.setImageDrawable(freeContentIcon)
                        itemHolder.paidContentIconView.visibility = View.VISIBLE
                    } else {
                        itemHolder.paidContentIconView.visibility = View.GONE
                    }
                } else {
                    if (channel?.isPaidContentVisible == true) {
                        itemHolder.paidContentIconView.setImageDrawable(paidContentIcon)
                        itemHolder.paidContentIconView.visibility = View.VISIBLE
                    }
                    else {
                        itemHolder.paidContentIconView.visibility = View.GONE
                    }
                }
            } else {
                if (channel?.isFreeContentVisible == true) {
                    itemHolder.paidContentIconView.setImageDrawable(freeContentIcon)
                    itemHolder.paidContentIconView.visibility = View.VISIBLE
                }
                else {
                    itemHolder.paidContentIconView.visibility = View.GONE
                }
            }

            if (item.item.category.isNotEmpty()) {
                itemHolder.categoryView.apply {
                    text = item.item.category
                    visibility = View.VISIBLE
                }
            } else {
                itemHolder.categoryView.visibility = View.GONE
            }

            // The spacer is hidden only when there is neither a content type nor a category, even
            // if the icon itself was hidden above.
            if (item.item.contentType.isEmpty() && item.item.category.isEmpty()) {
                itemHolder.spaceView.visibility = View.GONE
            } else {
                itemHolder.spaceView.visibility = View.VISIBLE
            }

            // When formatNewsTickerDate returns null, the date view is hidden instead of showing
            // empty text.
            dateUtil.formatNewsTickerDate(item.item.date).let {
                if (it != null) {
                    itemHolder.dateView.apply {
                        text = it
                        visibility = View.VISIBLE
                    }
                } else {
                    itemHolder.dateView.visibility = View.GONE
                }
            }

            // The adapter passes itself as the callback, so the result arrives at onImageLoaded or
            // onImageLoadFailed.
            imageUtil.loadImage(itemHolder.imageView, item.item.imageUrl, false, this)

            // The listener is replaced on every bind, so each click reports the item currently
            // bound to this row.
            itemHolder.rootLayout.setOnClickListener {
                onItemClickListener?.invoke(item.item)
            }
        }
    }

    /**
     * Phones have no THIRD layout because getItemViewType never returns THIRD there. Every phone
     * item uses a plain ItemViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (isTablet) {
            when (viewType) {
                VIEW_TYPE_HERO -> HeroViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_newsticker_hero_tablet, parent, false))
                VIEW_TYPE_SECOND -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_newsticker_second_tablet, parent, false))
                VIEW_TYPE_THIRD -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_newsticker_third_tablet, parent, false))
                VIEW_TYPE_AD -> AdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_newsticker_ad, parent, false))
                else -> throw IllegalStateException("Unsupported view type")
            }
        } else {
            when (viewType) {
                VIEW_TYPE_HERO -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_newsticker_hero_phone, parent, false))
                VIEW_TYPE_SECOND -> ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_newsticker_second_phone, parent, false))
                VIEW_TYPE_AD -> AdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_newsticker_ad, parent, false))
                else -> throw IllegalStateException("Unsupported view type")
            }
        }
    }

    /**
     * Ad holders release their ad view here, so the next bind of that holder creates a fresh one.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is AdViewHolder) {
            holder.recycle()
        }
    }

    /**
     * The views are looked up once per holder. Every item layout must contain all of these ids,
     * because the properties are non-null.
     */
    private open class ItemViewHolder constructor(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: ConstraintLayout = itemView.findViewById(R.id.newsticker_item_root)

        val titleView: TextView = itemView.findViewById(R.id.newsticker_item_title)
        val categoryView: TextView = itemView.findViewById(R.id.newsticker_item_category)
        val dateView: TextView = itemView.findViewById(R.id.newsticker_item_date)
        val paidContentIconView: ImageView = itemView.findViewById(R.id.newsticker_item_paidcontent_icon)

        val imageView: ImageView = itemView.findViewById(R.id.newsticker_item_image)

        val spaceView: Space = itemView.findViewById(R.id.newsticker_space)
    }

    private class HeroViewHolder constructor(
        itemView: View
    ) : ItemViewHolder(itemView) {
        /**
         * This id is needed only in the tablet hero layout.
         */
        val leadView: TextView = itemView.findViewById(R.id.newsticker_item_lead)
    }

    /**
     * The class is inner so it can reach context, viewUtil, channelTitle and
     * delegateBrandingMethods.
     */
    private inner class AdViewHolder constructor(
        itemView: View
    ) : ViewHolder(itemView) {
        private val adContainer: FrameLayout = itemView.findViewById(R.id.newsticker_item_ad_root)
        /**
         * adWidth is the first element of getDisplaySize. adHeight is that width passed through
         * pxToDp, and it is the value given to createAdView.
         */
        private val adWidth: Int = viewUtil.getDisplaySize(context)[0]
        private val adHeight: Int = viewUtil.pxToDp(adWidth.toFloat()).toInt()
        private var adView: View? = null


        /**
         * The container's height comes from the ad's height in dp. A new ad view is created only
         * when none is held, that is, on the first bind or after recycle.
         */
        fun bind(newsTickerAd: NewsTickerAd, position: Int) {
            Timber.d("MobileAds ->  NewsTickerBanner (pos=${position}, $channelTitle) -> bind")
            adContainer.removeAllViews()
            adContainer.layoutParams.height = viewUtil.dpToPx(newsTickerAd.height.toFloat())
            if (adView == null)  {
                adView = delegateBrandingMethods.createAdView(context, adHeight, newsTickerAd.height, position, newsTickerAd.adId, channelTitle)
                // the branding may give no ad view (AdViewDelegate answers null)
                adView?.let { adContainer.addView(it) }
            }
        }

        /**
         * The view goes back to ConfigLoader, and the reference is cleared so that bind creates a
         * new one.
         */
        fun recycle() {
            Timber.d("MobileAds ->  NewsTickerBanner -> recycle AdViewHolder ${adView?.tag}")
            adView?.let {
                delegateBrandingMethods.recycleAdView(it)
            }
            adView = null
        }
    }
}
