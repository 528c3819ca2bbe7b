package at.apa.pdfwlclient.ui.articlereader

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.PreferencesHelper
import articlereader2.ContentDrawerItem
import articlereader2.ContentDrawerRow
import articlereader2.ContentDrawerSection
import at.apa.pdfwlclient.whitelabel.R
import timber.log.Timber

/**
 * Flat list of sections and their rows. Sections use view type 0 and the section layout; every
 * other item uses type 1 and the row layout.
 */
class ContentDrawerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    private var itemClickListener: OnItemClickListener? = null
    private var preferencesHelper: PreferencesHelper? = null
    private var items: List<ContentDrawerItem> = mutableListOf()
    private var selectedNewsItemId: String = ""
    private var animateItems = false //only animate when row insertions etc.
    /**
     * Only positions above this one animate, so scrolling back up does not replay the slide-in.
     */
    private var lastAnimatedPosition: Int = -1 //keeps track of what positions have been animated already
    private var recyclerView: RecyclerView? = null
    /**
     * Position of the row last bound as highlighted. It is rebound on a selection change so its
     * highlight is cleared.
     */
    private var selectedPosition: Int = -1

    interface OnItemClickListener
    {
        fun onItemClick(position: Int, newsItemId: String)
    }

    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val rootLayout: ConstraintLayout = itemView.findViewById(R.id.root_articlereader_content_row)
        val titleText: TextView = itemView.findViewById(R.id.tv_articlereader_content_rowtitle)
        val leadText: TextView = itemView.findViewById(R.id.tv_articlereader_content_rowtext)
        val selectionView: View = itemView.findViewById(R.id.v_articlereader_selection) //highlighted when the row is the current news item
    }

    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val titleText: TextView = itemView.findViewById(R.id.tv_articlereader_content_sectiontitle)
    }

    override fun getItemCount() = items.size

    /**
     * Must agree with onCreateViewHolder and the casts in onBindViewHolder. Any item that is not a
     * section is treated as a row.
     */
    override fun getItemViewType(position: Int) = when (items[position])
    {
        is ContentDrawerSection -> 0
        else -> 1 // ContentDrawerRow
    }

    /**
     * Get all content as list of objects and set row as selected when id is matching [newsItemId]
     *
     * @param contentDrawerList Contains all the section and row number for the article list
     * @param newsItemId Id of the current news item
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setContentList(contentDrawerList: List<ContentDrawerItem>, newsItemId: String)
    {
        Timber.d("ArticleReader -> ContentDrawer -> setContentList and newsItemId=$newsItemId")

        items = contentDrawerList
        // Animation state is reset before notifying, so the rebind after this change slides rows
        // in from the top again.
        setAnimationEnabled(true) //when this method is being called inserts and updates should be animated
        lastAnimatedPosition = -1 //reset that animation has been complete for all items
        selectedPosition = -1 //need to reset selected row
        selectedNewsItemId = newsItemId
        notifyDataSetChanged()

        scrollToCurrentItem()
    }

    /**
     * Scrolls the recycler view to the row matching the current news item id and refreshes its selection state.
     */
    private fun scrollToCurrentItem()
    {
        // Unselect the previously selected item and select the newly selected item
        notifyItemChanged(selectedPosition)

        // Before initAdapter there is no recycler view, so the new selection is neither scrolled
        // to nor rebound here.
        recyclerView?.let { recyclerView ->
            var newsItemPosition = -1
            // Sections carry no news item id, so only rows are compared. The first matching row
            // wins and is placed 200 px below the top of the list. With no match, nothing is
            // scrolled.
            items.forEachIndexed { position, item ->
                //match content item only if row then check if its matching the current news item id. sections don't have one.
                if (item is ContentDrawerRow && item.newsItemId == selectedNewsItemId)
                {
                    newsItemPosition = position
                    Timber.d("ArticleReader -> ContentDrawer -> scrollToCurrentNewsItem: $newsItemPosition/$itemCount")

                    // Notify adapter to select this row
                    notifyItemChanged(position)

                    // Scroll to the selected item
                    with(recyclerView.layoutManager)
                    {
                        (this as LinearLayoutManager).scrollToPositionWithOffset(newsItemPosition, 200)
                    }

                    // Leaves scrollToCurrentItem itself, not just this lambda, once the first
                    // match has been handled.
                    return
                }
            }
        }
    }


    /**
     * Apply slide in from right animation to visible row
     *
     * @param position Index of position in list those items
     * @param viewToAnimate View that is being currently initialized and animated
     */
    private fun animateItemEntry(position: Int, viewToAnimate: View)
    {
        // Animates only while enabled, and only positions not yet animated since the last
        // setContentList.
        if (position > lastAnimatedPosition && animateItems)
        {
            viewToAnimate.startAnimation(AnimationUtils.loadAnimation(viewToAnimate.context, R.anim.slide_in_right))
            lastAnimatedPosition = position //remember that this position was animated
        }
    }

    /**
     * Function for initializing the content drawer adapter
     *
     * @param onContentDrawerItemClicked Click listener to track and handle click events from holder
     * @param recyclerView Recycler view that's going to be scrolled
     * @param preferencesHelper Used to determine whether dark mode is active
     */
    fun initAdapter(onContentDrawerItemClicked: OnItemClickListener, recyclerView: RecyclerView?, preferencesHelper: PreferencesHelper)
    {
        Timber.d("ArticleReader -> ContentDrawer -> initContentAdapter")
        itemClickListener = onContentDrawerItemClicked
        this.recyclerView = recyclerView
        this.preferencesHelper = preferencesHelper
    }

    /**
     * Show selection outline on provided newsItemId. If newsItemId is equal to other item id it remove outline of the one before
     *
     * @param newsItemId Identifier that point onto a row item
     */
    fun setCurrentNewsItem(newsItemId: String)
    {
        Timber.d("ArticleReader -> ContentDrawer -> setCurrentNewsItem: $newsItemId")

        // selectedPosition is not reset here, so scrollToCurrentItem rebinds the old row and
        // clears its highlight.
        selectedNewsItemId = newsItemId
        scrollToCurrentItem()
    }

    /**
     * Function used to instruct if each item should be animated or not.
     *
     * @param isAnimation Boolean to check if adapter items should be animated
     */
    fun setAnimationEnabled(isAnimation: Boolean)
    {
        animateItems = isAnimation
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int)
    {
        val item: ContentDrawerItem = items[position]

        when (item) //two types are supported but the detection happens by when statement
        {
            is ContentDrawerSection ->
            {
                val sectionViewHolder: SectionViewHolder = holder as SectionViewHolder
                sectionViewHolder.titleText.text = item.sectionTitle

                // preferencesHelper is null until initAdapter, so light colors are used until
                // then.
                if (preferencesHelper?.isArticleReaderDarkmode() == true)
                {
                    sectionViewHolder.titleText.setTextColor(ContextCompat.getColor(sectionViewHolder.titleText.context, R.color.articlereader_drawer_content_section_text_darkmode))
                }
                else
                {
                    sectionViewHolder.titleText.setTextColor(ContextCompat.getColor(sectionViewHolder.titleText.context, R.color.articlereader_drawer_content_section_text))
                }
            }

            is ContentDrawerRow ->
            {
                val rowViewHolder: RowViewHolder = holder as RowViewHolder
                rowViewHolder.titleText.text = item.rowTitle
                rowViewHolder.leadText.text = item.lead
                /**
                 * Handles 'on row clicked' events by delegating to the item click listener, if one is set.
                 * Also updates the selected news item id.
                 */
                rowViewHolder.rootLayout.setOnClickListener { view -> onRowClicked(this, item, position, view) }

                if (preferencesHelper?.isArticleReaderDarkmode() == true)
                {
                    rowViewHolder.titleText.setTextColor(ContextCompat.getColor(rowViewHolder.titleText.context, R.color.articlereader_drawer_content_row_title_text_darkmode))
                    rowViewHolder.leadText.setTextColor(ContextCompat.getColor(rowViewHolder.leadText.context, R.color.articlereader_drawer_content_row_lead_text_darkmode))
                }
                else
                {
                    rowViewHolder.titleText.setTextColor(ContextCompat.getColor(rowViewHolder.titleText.context, R.color.articlereader_drawer_content_row_title_text))
                    rowViewHolder.leadText.setTextColor(ContextCompat.getColor(rowViewHolder.leadText.context, R.color.articlereader_drawer_content_row_lead_text))
                }

                // Both branches set the background because view holders are reused for other rows.
                if (selectedNewsItemId == item.newsItemId)
                {
                    // Remembered so the next selection change can rebind this row and clear its
                    // highlight.
                    selectedPosition = position // Save the selected position
                    rowViewHolder.selectionView.setBackgroundColor(ContextCompat.getColor(rowViewHolder.selectionView.context, R.color.articlereader_drawer_content_selection))
                }
                else
                {
                    rowViewHolder.selectionView.setBackgroundColor(ContextCompat.getColor(rowViewHolder.selectionView.context, android.R.color.transparent))
                }
            }
        }
        animateItemEntry(position, holder.itemView)
    }


    /**
     * Callback used for clicking on row and defining user action
     *
     * @param adapter Adapter that holds the selection state and click listener
     * @param item ContentDrawerItem holds information about on row
     * @param position Position of row on main list
     * @param view Clicked row view
     */
    private fun onRowClicked(adapter: ContentDrawerAdapter, item: ContentDrawerItem, position: Int, view: View)
    {
        // Only attached to rows, so the cast holds. The position is the one captured when the row
        // was bound.
        adapter.selectedNewsItemId = (item as ContentDrawerRow).newsItemId
        adapter.itemClickListener?.onItemClick(position, adapter.selectedNewsItemId)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        val holder: RecyclerView.ViewHolder

        if (viewType == 0)
        {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.articlereader_drawer_contentsection, parent, false)
            holder = SectionViewHolder(view)
        }
        else
        {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.articlereader_drawer_contentrow, parent, false)
            holder = RowViewHolder(view)
        }

        return holder
    }

}
