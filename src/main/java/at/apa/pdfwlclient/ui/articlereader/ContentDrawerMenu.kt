/*
 * Builds a right-hand drawer that lists sections and their article rows as a table of contents,
 * filtered by a group of chips. initContentDrawer locks the drawer closed, sizes it, and attaches
 * the RecyclerView, the ContentDrawerAdapter and the spacing decoration; refresh then rebuilds the
 * chips and pushes the filtered list into the adapter. drawerSelectedChips is the shared selection
 * state: index 0 belongs to the "all chapters" chip and index i + 1 to section i. A tap on a row
 * comes back through onItemClick, which forwards the id to the ContentDrawerCallback and closes
 * the drawer. Until initContentDrawer has run, drawerLayout and the sections are null, so refresh
 * and toggleDrawer show nothing.
 */
package at.apa.pdfwlclient.ui.articlereader

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.PreferencesHelper
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.ViewUtils
import articlereader2.ContentDrawerItem
import articlereader2.ContentDrawerSection
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.navigation.NavigationView
import timber.log.Timber

/**
 * Table of contents class associated with the article reader that shows tapping the "table of contents" option to slide open a menu
 *
 * @param context The current context
 * @param viewUtil Helper class to retrieve view information
 * @param statsManager Used to help track stats
 * @param preferencesHelper Helper class to get user preferences
 */
class ContentDrawerMenu(
    private val context: Context,
    private val viewUtil: ViewUtils,
    val statsManager: StatsManager,
    private val preferencesHelper: PreferencesHelper
) : ContentDrawerAdapter.OnItemClickListener
{
    private var callback: ContentDrawerCallback? = null
    private var contentDrawerSections: List<ContentDrawerSection>? = null
    private var drawerLayout: DrawerLayout? = null
    private var recyclerView: RecyclerView? = null
    private var appBarLayout: AppBarLayout? = null
    // Id of the article to highlight; it is passed to the adapter on every refreshAdapter, so a
    // chip change keeps the highlight and scroll target.
    private var currentNewsItemId = ""
    private var adapter: ContentDrawerAdapter = ContentDrawerAdapter()
    // One flag per chip, in chip order: slot 0 is "all", slot i + 1 is contentDrawerSections[i].
    // It is cleared and refilled by initChips, and read by collectSelectedItems and onChipClicked.
    private var drawerSelectedChips: MutableList<Boolean> = mutableListOf()

    /**
     * Callback invoked when a news item is selected in the table of contents recycler view.
     */
    interface ContentDrawerCallback
    {
        fun onNewsItemSelected(newsItemId: String)
    }

    // Colours the list and app bar from the dark-mode preference; views that are still null are
    // skipped.
    private fun applyDrawerBackground()
    {
        if (preferencesHelper.isArticleReaderDarkmode())
        {
            recyclerView?.setBackgroundColor(ContextCompat.getColor(context, R.color.articlereader_drawer_bg_darkmode))
            appBarLayout?.setBackgroundColor(ContextCompat.getColor(context, R.color.articlereader_drawer_bg_darkmode))
        }
        else
        {
            recyclerView?.setBackgroundColor(ContextCompat.getColor(context, R.color.articlereader_drawer_bg))
            appBarLayout?.setBackgroundColor(ContextCompat.getColor(context, R.color.articlereader_drawer_bg))
        }
    }

    // Flattens the chosen sections into one adapter list, each section followed by its rows. It
    // reads drawerSelectedChips[0], so initChips must have filled the flags after the sections
    // were set. Example: with sections [A, B, C] and flags [false, true, false, true], indices 1
    // and 3 are kept, giving A, A's rows, C, C's rows.
    private fun collectSelectedItems(): List<ContentDrawerItem>
    {
        val contentList: MutableList<ContentDrawerItem> = mutableListOf()
        contentDrawerSections?.let { sections ->
            when {
                drawerSelectedChips[0] -> // 'all' is selected
                {
                    sections.forEach { section ->
                        contentList.add(section) //add section
                        contentList.addAll(section.rows) //add section rows
                    }
                }
                else -> // individual chapters selected
                {
                    // Index 0 is still in this list when its flag is set, so the check below skips
                    // it and only section chips map to sections[index - 1].
                    val sectionsToSelect = drawerSelectedChips.indices.filter { drawerSelectedChips[it] }
                    sectionsToSelect.forEach { index ->
                        if (index > 0)
                        {
                            val section: ContentDrawerSection = sections[index - 1]
                            contentList.add(section) //add section
                            contentList.addAll(section.rows) //add section rows
                        }
                    }
                }
            }
        }
        return contentList
    }

    // Rebuilds the chip group from scratch on each refresh, so all earlier section chips and their
    // flags are dropped. Afterwards only "all" is selected and there is one flag per section plus
    // one.
    private fun initChips(drawerLayout: DrawerLayout)
    {
        Timber.d("ArticleReader -> ContentDrawer -> initChips")

        contentDrawerSections?.let { sections ->
            val chipAll = drawerLayout.findViewById<Chip>(R.id.articlereader_content_chipall)
            with(drawerLayout.findViewById<ChipGroup>(R.id.articlereader_content_chipgroup)) {
                removeAllViews()
                drawerSelectedChips.clear()
                isSingleSelection = false
                val chipAllText = this@ContentDrawerMenu.context.getString(R.string.articlereader_drawer_content_allchapters)
                // The "all" chip is found in the drawer and is not added to this group here, but
                // it still takes flag slot 0.
                setupChip(chipAll, this, chipAll, chipAllText, 0)

                val inflater = LayoutInflater.from(this@ContentDrawerMenu.context)
                sections.forEachIndexed { index, section ->
                    val chip = inflater.inflate(R.layout.item_articlereader_content_chip, this, false) as Chip
                    // Section chips get pos index + 1, which matches the offset used in
                    // collectSelectedItems.
                    setupChip(chipAll, this, chip, section.sectionTitle, index + 1)
                    this.addView(chip)
                }
            }
        }
    }

    // The flag is appended before setChipSelected runs, because setChipSelected writes
    // drawerSelectedChips[chip.tag]. Chips are set up in order 0, 1, 2…, so the pos-th append
    // lands at index pos.
    private fun setupChip(chipAll: Chip, parent: ChipGroup, chip: Chip, text: String, pos: Int)
    {
        chip.text = text
        chip.tag = pos
        drawerSelectedChips.add(false)
        when (pos)
        {
            0 -> setChipSelected(chip, true)
            else -> setChipSelected(chip, false)
        }

        // The click handler captures pos, parent and chipAll, so it uses the state of the group as
        // it was when the chip was created.
        chip.setOnClickListener { view -> onChipClicked(pos, parent, chipAll, view) }
    }

    // Keeps the rule that "all" and individual sections exclude each other, and that at least one
    // choice is always active. Every click ends with refreshAdapter.
    private fun onChipClicked(pos: Int, parent: ChipGroup, chipAll: Chip, view: View)
    {
        when (pos)
        {
            0 ->
            {
                Timber.d("ArticleReader -> ContentDrawer -> chip all onClick (tag: ${view.tag})")
                // Tapping "all" while it is already selected changes nothing but still refreshes
                // the list.
                if (!drawerSelectedChips[0])
                {
                    parent.children.forEach {
                        if (it is Chip)
                        {
                            setChipSelected(it, false)
                        }
                    }
                    setChipSelected(chipAll, true)
                }
            }

            else ->
            {
                Timber.d("ArticleReader -> ContentDrawer -> chip single onClick (tag: ${view.tag})")
                val tag = view.tag as Int
                // Toggles the tapped section chip. Example: with flags [true, false, false],
                // tapping chip 2 gives [true, false, true], and then "all" is cleared, giving
                // [false, false, true].
                if (drawerSelectedChips[tag])
                {
                    setChipSelected(view as Chip, false)
                }
                else
                {
                    setChipSelected(view as Chip, true)
                }
                if (drawerSelectedChips[0])
                {
                    setChipSelected(chipAll, false)
                }
                // If the last section was just deselected, fall back to "all". Example: [false,
                // false, true] becomes [false, false, false] and then [true, false, false].
                if (!drawerSelectedChips.contains(true))
                {
                    setChipSelected(chipAll, true)
                }
            }
        }

        Timber.d("ArticleReader -> ContentDrawer -> drawerSelectedChips: $drawerSelectedChips")
        refreshAdapter()
    }

    // Updates both the visuals and the flag. The flag index comes from the chip's tag, so the tag
    // must already be set, as setupChip does.
    private fun setChipSelected(chip: Chip, selected: Boolean)
    {
        if (selected)
        {
            if (preferencesHelper.isArticleReaderDarkmode())
            {
                chip.setChipStrokeColorResource(R.color.articlereader_drawer_chip_stroke_selected_darkmode)
                chip.setChipBackgroundColorResource(R.color.articlereader_drawer_chip_bg_selected_darkmode)
                chip.setTextAppearanceResource(R.style.ChipTextStyle_Selected_Darkmode)
            }
            else
            {
                chip.setChipStrokeColorResource(R.color.articlereader_drawer_chip_stroke_selected)
                chip.setChipBackgroundColorResource(R.color.articlereader_drawer_chip_bg_selected)
                chip.setTextAppearanceResource(R.style.ChipTextStyle_Selected)
            }
            drawerSelectedChips[chip.tag as Int] = true
        }
        else
        {
            if (preferencesHelper.isArticleReaderDarkmode())
            {
                chip.setChipBackgroundColorResource(R.color.articlereader_drawer_chip_bg_unselected_darkmode)
                chip.setChipStrokeColorResource(R.color.articlereader_drawer_chip_stroke_unselected_darkmode)
                chip.setTextAppearanceResource(R.style.ChipTextStyle_Unselected_Darkmode)
            }
            else
            {
                chip.setChipBackgroundColorResource(R.color.articlereader_drawer_chip_bg_unselected)
                chip.setChipStrokeColorResource(R.color.articlereader_drawer_chip_stroke_unselected)
                chip.setTextAppearanceResource(R.style.ChipTextStyle_Unselected)
            }
            drawerSelectedChips[chip.tag as Int] = false
        }
    }

    // setContentList resets the adapter's animation and selection state, re-enables the entry
    // animation, and scrolls to currentNewsItemId.
    private fun refreshAdapter()
    {
        adapter.setContentList(collectSelectedItems(), currentNewsItemId)
    }

    /**
     * Init function used by the caller to setup the content drawer menu over a drawer layout
     *
     * @param contentDrawerCallback Callback that tells the content drawer menu what should happen when various user actions are happening
     * @param drawerLayout Drawer that this class will manipulate
     * @param contentDrawerSections List of objects that contains informative data
     * @param issueId Unique string that identifies the issue being viewed
     */
    fun initContentDrawer(contentDrawerCallback: ContentDrawerCallback, drawerLayout: DrawerLayout, contentDrawerSections: List<ContentDrawerSection>, issueId: String)
    {
        Timber.d("ArticleReader ($issueId) -> ContentDrawer -> initContentDrawer")

        callback = contentDrawerCallback
        this.contentDrawerSections = contentDrawerSections
        this.drawerLayout = drawerLayout
        // Locked closed means the user cannot swipe the drawer open; it opens only through the
        // openDrawer call in toggleDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END)

        appBarLayout = drawerLayout.findViewById(R.id.articlereader_content_appbarlayout)
        val navigationView = drawerLayout.findViewById<NavigationView>(R.id.articlereader_navigationview)
        //have to adjust some params for the drawer view to make it responsive
        with(navigationView.layoutParams) {
            // The drawer takes half of this display dimension on tablets and 90% elsewhere. For
            // example, 1000 px gives 500 px or 900 px.
            val value: Double = viewUtil.getDisplaySize(context)[0].toDouble()
            width = if (context.resources.getBoolean(R.bool.isTablet))
            {
                (value * 0.5).toInt()
            }
            else
            {
                (value * 0.9).toInt()
            }
            // The changed params are assigned back so the view applies the new width.
            navigationView.layoutParams = this
        }
        drawerLayout.addDrawerListener(DrawerTocListener(issueId, this))

        recyclerView = drawerLayout.findViewById<RecyclerView>(R.id.articlereader_content_recylcerview)
        val layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        {
            // After each layout pass, entry animation is turned off. Only the layout that follows
            // setContentList animates rows; rows bound later while scrolling appear without
            // animation.
            override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State)
            {
                super.onLayoutChildren(recycler, state)
                adapter.setAnimationEnabled(false) //make sure it isn't animated after initial inflate
            }
        }
        recyclerView?.apply {
            this.layoutManager = layoutManager
            // The list's own size is declared fixed, so changes to its contents do not resize the
            // RecyclerView.
            setHasFixedSize(true)
            adapter = this@ContentDrawerMenu.adapter
            addItemDecoration(SectionSpacingDecoration()) //add extra padding before the first and after the last item
        }

        // This runs before initAdapter. On this first pass the adapter has no RecyclerView
        // reference yet, so it fills the list but does not scroll.
        refresh() //refresh colors etc

        // Registers this menu as the row-click listener and hands over the RecyclerView, which
        // later scrolls need.
        adapter.initAdapter(this, recyclerView, preferencesHelper) //only when initially setting up

    }

    /**
     * Resets the visuals and layout associated with this menu that was created when the drawer was first initialized
     */
    fun refresh()
    {
        applyDrawerBackground()
        drawerLayout?.let {
            initChips(it)
        }
        refreshAdapter()
    }

    // Opens or closes the drawer. When opening, it first stores the id and has the adapter
    // highlight and scroll to that row. If initContentDrawer has not run, nothing happens.
    fun toggleDrawer(newsItemId: String)
    {
        if (drawerLayout?.isDrawerOpen(GravityCompat.END) == true)
        {
            drawerLayout?.closeDrawer(Gravity.END)
        }
        else
        {
            drawerLayout?.let { drawer ->
                currentNewsItemId = newsItemId
                adapter.setCurrentNewsItem(newsItemId)
                drawer.openDrawer(GravityCompat.END)
            }
        }
    }

    // Called by the adapter when a row is tapped. The stored id is updated first, so later
    // refreshes highlight the article that was just chosen.
    override fun onItemClick(position: Int, newsItemId: String)
    {
        Timber.d("ArticleReader -> ContentDrawer onContentDrawerItemClicked: position=$position, newsItemId=$newsItemId")

        currentNewsItemId = newsItemId
        callback?.onNewsItemSelected(newsItemId)
        drawerLayout?.closeDrawer(Gravity.END)
    }

    // Adds space only at the ends of the list: 32 px above the first item and 800 px below the
    // last. With a single item, position 0 also equals itemCount - 1, so the first branch wins and
    // only the bottom space is added.
    class SectionSpacingDecoration : RecyclerView.ItemDecoration()
    {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
        {
            when (parent.getChildAdapterPosition(view))
            {
                state.itemCount - 1 -> //last item
                {
                    outRect.set(0, 0, 0, 800) // Adds 800px padding at the bottom
                }
                0 -> //first item
                {
                    outRect.set(0, 32, 0, 0) // Adds 32px padding at the top
                }
                else -> //items in between
                {
                    //no padding
                }
            }
        }
    }

    // Logs a table-of-contents stats event for the issue each time the drawer finishes opening.
    // The other callbacks only write debug logs.
    class DrawerTocListener(private val issueId: String, private val menu: ContentDrawerMenu) : DrawerLayout.DrawerListener
    {
        override fun onDrawerClosed(drawerView: View)
        {
            Timber.d("ArticleReader ($issueId) -> ContentDrawer ->  -> onDrawerClosed")
        }

        override fun onDrawerOpened(drawerView: View)
        {
            Timber.d("ArticleReader ($issueId) -> ContentDrawer ->  -> onDrawerOpened")
            menu.statsManager.logEvent(StatsEvent(StatsEventType.ArticleViewerOpenTableOfContents, issueId))
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float)
        {
        }

        override fun onDrawerStateChanged(newState: Int)
        {
            Timber.d("ArticleReader ($issueId) -> ContentDrawer ->  -> onDrawerStateChanged $newState")
        }
    }
}
