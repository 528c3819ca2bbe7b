/*
 * Horizontal navigation panel for the PDF reader with two RecyclerViews: a row of page thumbnails
 * and an optional row of ressort labels built from each page's chapter. initNavigation flattens
 * every sub-issue into pageItems and ressortItems and wires up the adapters, spacing decorations,
 * touch listeners and a page scroll listener. It needs injection from the constructors and the
 * binding from onFinishInflate to have happened first. The touch listeners record in
 * navigationMode which row the user last touched, and only while that is PAGES does scrolling the
 * pages keep the ressort row aligned and highlighted. Clicks go out through
 * NavigationListener.onIndexSelected, and onNavigationOpened moves both rows to a given page.
 */
package at.apa.pdfwlclient.pdfreader.pdfreadernavigation

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.config.AppConfig
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import app.ui.binding.PdfNavigationBinding
import app.util.DeviceHelper
import app.util.IssueFiles
import app.util.ViewUtils

import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.pdfreader.PDFReaderActivity
import at.apa.pdfwlclient.whitelabel.R

import at.apa.pdfwlclient.pdfreader.pdfreadernavigation.adapter.PageNavigationAdapter
import at.apa.pdfwlclient.pdfreader.pdfreadernavigation.adapter.RessortNavigationAdapter

import at.apa.pdfwlclient.pdfreader.pdfreadernavigation.model.PdfReaderNavigationPage
import at.apa.pdfwlclient.pdfreader.pdfreadernavigation.model.PdfReaderNavigationRessort


import java.io.File

import javax.inject.Inject
import timber.log.Timber

class PDFReaderNavigationView : FrameLayout, RessortNavigationAdapter.Listener, PageNavigationAdapter.Listener {

    /**
     * These lateinit fields are filled only by registerWithActivity; outside edit mode, without
     * that injection, the first use throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var deviceHelper: DeviceHelper

    @Inject
    lateinit var fileUtil: IssueFiles

    @Inject
    lateinit var viewUtil: ViewUtils

    @Inject
    lateinit var assetHelper: AppConfig

    /**
     * Set by initNavigation; until then clicks reach no listener because of the safe calls.
     */
    private var callback: NavigationListener? = null

    /**
     * Assigned in onFinishInflate, so initNavigation and onNavigationOpened must run after
     * inflation has finished.
     */
    private lateinit var binding: PdfNavigationBinding

    /**
     * The previous decorations and scroll listener are kept so a repeated initNavigation can
     * detach them before adding new ones.
     */
    private var pageDecoration: RecyclerView.ItemDecoration? = null

    private var ressortDecoration: RecyclerView.ItemDecoration? = null

    private var pageScrollListener: RecyclerView.OnScrollListener? = null

    private var ressortLayoutManager: LinearLayoutManager? = null

    private var pageLayoutManager: LinearLayoutManager? = null

    private var pageAdapter: PageNavigationAdapter? = null

    private var ressortAdapter: RessortNavigationAdapter? = null

    /**
     * Null until the first touch; set to PAGES or RESSORTS by whichever row was touched last, so
     * programmatic page scrolls after a ressort touch do not move the ressort row.
     */
    private var navigationMode: NavigationMode? = null

    /**
     * One entry per page of all sub-issues in reading order, so a list index equals that page's
     * absolutePageNumber.
     */
    private val pageItems = mutableListOf<PdfReaderNavigationPage>()

    /**
     * One entry per run of consecutive pages with the same ressort name; a name that returns after
     * a different one gets another entry.
     */
    private val ressortItems = mutableListOf<PdfReaderNavigationRessort>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        registerWithActivity(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        registerWithActivity(context)
    }

    private fun getNavigationHeight(): Int {
        // Index 1 of the display size is taken as the screen height; only a phone in landscape
        // uses 0.30 and every other case 0.38, e.g. 2000 px gives 600 or 760 px after truncation
        // by toInt.
        val screenHeight = viewUtil.getDisplaySize(context)[1]
        val mFactor: Double = when {
            // on mobile
            deviceHelper.isSmartPhone() && deviceHelper.isLandscape() -> 0.30
            deviceHelper.isSmartPhone() && deviceHelper.isPortrait() -> 0.38
            // on tablet
            !deviceHelper.isSmartPhone() && deviceHelper.isLandscape() -> 0.38
            !deviceHelper.isSmartPhone() && deviceHelper.isPortrait() -> 0.38
            // default
            else -> 0.38
        }

        return (screenHeight * mFactor).toInt()
    }

    /**
     * Returns false so the touch is not consumed and the RecyclerView still scrolls and handles
     * clicks; only the mode is recorded.
     */
    private fun onPagesTouch(view: View, event: MotionEvent): Boolean {
        navigationMode = NavigationMode.PAGES
        return false
    }

    private fun onRessortsTouch(view: View, event: MotionEvent): Boolean {
        navigationMode = NavigationMode.RESSORTS
        return false
    }

    private fun registerWithActivity(context: Context) {
        // The layout editor preview has no activity component, so injection is skipped there.
        if (isInEditMode) {
            return
        }
        // Injection assumes the themed context is a PDFReaderActivity; for a context that is not a
        // ContextThemeWrapper nothing is injected.
        if (context is ContextThemeWrapper) {
            (context as PDFReaderActivity).activityComponent.inject(this)
        }
    }

    /*
     * Interface methods
     */

    override fun onPageItemClick(issueId: String, pdfReaderNavigationPage: PdfReaderNavigationPage) {
        Timber.v("PDF (" + issueId + ") -> Navigation onItemClick pdfReaderNavigationPage: " + pdfReaderNavigationPage)
        // A page click reports the item's index with closePanel true.
        callback?.onIndexSelected(pdfReaderNavigationPage.index(), true)
    }

    override fun onRessortItemClick(issueId: String, pdfReaderNavigationRessort: PdfReaderNavigationRessort) {
        Timber.v("PDF (" + issueId + ") -> Navigation onRessortItemClick pdfReaderNavigationRessort: " + pdfReaderNavigationRessort)
        // Scrolls the page row so the ressort's pagePosition sits 20 px from the start, selects
        // that page, and reports it with closePanel false so the panel stays open.
        pageLayoutManager?.scrollToPositionWithOffset(pdfReaderNavigationRessort.pagePosition(), 20)
        pageAdapter?.select(pdfReaderNavigationRessort.pagePosition())
        callback?.onIndexSelected(pdfReaderNavigationRessort.pagePosition(), false)
    }

    /*
     * Business logic here
     */

    @SuppressLint("ClickableViewAccessibility")
    fun initNavigation(issue: Issue, callback: NavigationListener) {
        this.callback = callback
        Timber.v("PDF (" + issue.id + ") -> Navigation initNavigation")

        // Clearing first keeps repeated calls from appending duplicate pages and ressorts.
        pageItems.clear()
        ressortItems.clear()

        // Starts at -1 so the first ressort added gets index 0; each page then stores the index of
        // the ressortItems entry current when it was added.
        var ressortCounter = -1
        var previousRessort: String? = null
        // Counts across all sub-issues without resetting, while pageIndex restarts at 0 for each
        // sub-issue.
        var absolutePageNumber = 0

        for (subIssue in issue.subIssueList) {

            val subIssueDirectory = fileUtil.getIssuesDir(subIssue.owningIssueId)

            for ((pageIndex, page) in subIssue.pageList.withIndex()) {

                val thumbnailPath =  subIssueDirectory.toString() + File.separator + page.directory + File.separator + page.thumbnail
                // True for the last page of its sub-issue, not only of the whole issue.
                val isLast = pageIndex == subIssue.pageList.size - 1
                // An empty or null chapter becomes the "   -   " placeholder, so consecutive
                // chapterless pages are grouped as one ressort.
                val ressortName = if (TextUtils.isEmpty(page.chapter)) "   -   " else page.chapter ?: ""

                // Example: chapters A, A, B, A give ressorts (0, A), (2, B), (3, A) and page
                // ressort indices 0, 0, 1, 2.
                if (ressortName != previousRessort) {
                    ressortItems.add(PdfReaderNavigationRessort(absolutePageNumber, ressortName))
                    ressortCounter++
                    previousRessort = ressortName
                }

                // Aspect ratio is width divided by height, e.g. 1000.0 and 1500.0 give about 0.67;
                // if either value is null it is 1.0.
                val ratio: Double = when {
                    page.width != null && page.height != null -> {
                        val width = page.width!!
                        val height = page.height!!
                        width / height
                    }
                    else -> 1.0
                }

                // Every page needs a number; a null one throws NullPointerException here.
                pageItems.add(
                    PdfReaderNavigationPage(
                        page.number!!,
                        thumbnailPath,
                        isLast,
                        absolutePageNumber,
                        pageIndex,
                        ressortCounter,
                        ratio,
                    ),
                )

                absolutePageNumber++
            }
        }

        // When the flag is off the row is hidden and, on a first call, ressortAdapter and
        // ressortLayoutManager stay null, so the later highlight and scroll calls do nothing.
        if (assetHelper.isEpaperShowRessortsInNavigation) {
            ressortLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            ressortAdapter = RessortNavigationAdapter(context, issue.id, ressortItems, this)
            binding.ressortsRecyclerView.let {
                it.setHasFixedSize(true)
                it.layoutManager = ressortLayoutManager
                it.adapter = ressortAdapter
                // A SnapHelper throws IllegalStateException when the RecyclerView already has an
                // OnFlingListener, so the one from an earlier call is cleared first.
                it.onFlingListener = null
                GravitySnapHelper(Gravity.START).attachToRecyclerView(binding.ressortsRecyclerView)
            }
        } else {
            binding.ressortsRecyclerView.visibility = View.GONE
        }

        pageLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        pageAdapter = PageNavigationAdapter(context, issue.id, pageItems, this).apply {
            // Thumbnail height is derived from the current screen height and orientation.
            setHeight(getNavigationHeight())
        }

        binding.pagesRecyclerView.let {
            it.setHasFixedSize(true)
            it.layoutManager = pageLayoutManager
            it.adapter = pageAdapter
        }

        // Removing the old decoration keeps repeated calls from adding the spacing more than once.
        pageDecoration?.let { binding.pagesRecyclerView.removeItemDecoration(it) }
        pageDecoration = PageSpacingDecoration().also {
            binding.pagesRecyclerView.addItemDecoration(it)
        }

        ressortDecoration?.let { binding.ressortsRecyclerView.removeItemDecoration(it) }
        ressortDecoration = RessortSpacingDecoration().also {
            binding.ressortsRecyclerView.addItemDecoration(it)
        }

        // setOnTouchListener replaces any earlier listener, so repeated calls do not stack these.
        binding.pagesRecyclerView.setOnTouchListener { view, motionEvent ->
            onPagesTouch(view, motionEvent)
        }

        binding.ressortsRecyclerView.setOnTouchListener { view, motionEvent ->
            onRessortsTouch(view, motionEvent)
        }

        // The old scroll listener is removed first so repeated calls don't stack listeners.
        pageScrollListener?.let { binding.pagesRecyclerView.removeOnScrollListener(it) }
        pageScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Highlighting waits until scrolling stops, then uses the first fully visible
                // page; NO_POSITION, returned when no item is fully visible, is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (navigationMode == NavigationMode.PAGES) {
                        pageLayoutManager?.findFirstCompletelyVisibleItemPosition()?.takeIf { it != RecyclerView.NO_POSITION }?.let { firstCompletelyVisibleItemPosition ->
                            pageAdapter?.getItem(firstCompletelyVisibleItemPosition)?.ressortPosition()?.takeIf { it != RecyclerView.NO_POSITION }?.let { ressortPosition ->
                                ressortAdapter?.highlight(ressortPosition)
                            }
                        }
                    }
                }
            }

            // Called for every scroll step, so the ressort row follows the pages during a drag or
            // fling without changing its highlight.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (navigationMode == NavigationMode.PAGES) {
                    Timber.v("PDF (" + issue.id + ") -> Navigation onScrolled pages %s", recyclerView)
                    pageLayoutManager?.findFirstCompletelyVisibleItemPosition()?.takeIf { it != RecyclerView.NO_POSITION }?.let { firstCompletelyVisibleItemPosition ->
                        pageAdapter?.getItem(firstCompletelyVisibleItemPosition)?.ressortPosition()?.let { scrollTo ->
                            ressortLayoutManager?.scrollToPositionWithOffset(scrollTo, 20)
                        }
                    }
                }
            }
        }.also {
            binding.pagesRecyclerView.addOnScrollListener(it)
        }
    }

    fun onNavigationOpened(issueId: String, pageNumber: Int) {
        Timber.v("PDF (" + issueId + ") -> Navigation onNavigationOpened pageNumber=%s", pageNumber)

        // pageNumber is used as a 0-based index into pageItems, so it must be in range and
        // initNavigation must have filled the list, otherwise this throws
        // IndexOutOfBoundsException.
        val absolutePageNumber = pageItems[pageNumber]

        val pagePos = absolutePageNumber.pagePosition()
        val ressortIndex = absolutePageNumber.ressortIndex()

        // The page row is selected and scrolled to the item's pagePosition, and the ressort row is
        // highlighted and scrolled to its ressortIndex, each 20 px from the start.
        pageAdapter?.select(pagePos)
        pageLayoutManager?.scrollToPositionWithOffset(pagePos, 20)
        ressortAdapter?.highlight(ressortIndex)
        ressortLayoutManager?.scrollToPositionWithOffset(ressortIndex, 20)
    }

    /*
     * Override methods
     */

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Child views only exist after inflation, so the binding is created here and not in the
        // constructors.
        binding = PdfNavigationBinding.bind(this)
    }


    /*
     * Utility methods
     */

    @SuppressLint("NotifyDataSetChanged")
    fun refreshNavigation() {
        // Recomputes the thumbnail height so a change in screen size or orientation since
        // initNavigation takes effect, then rebinds every item.
        pageAdapter?.apply {
            setHeight(getNavigationHeight())
            notifyDataSetChanged()
        }
    }

    /*
     * Inner classes/interfaces
     */

    class PageSpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * Groups pages in pairs: position 0 stands alone with 4x spacing before it, odd positions
         * get left spacing and even ones right spacing, so pairs 1-2, 3-4 touch with a 2x gap
         * between pairs; with 5 items the last gets only right spacing, with an even count it gets
         * 4x after it. NO_POSITION is -1, and -1 % 2 is -1, so it takes the right-spacing branch.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            val totalItems = state.itemCount
            val spacing = view.resources.getDimension(R.dimen.pdf_navigation_page_padding).toInt()

            if (itemPosition == 0) {
                outRect.set(spacing * 4, 0, spacing, 0)
            } else if (itemPosition == totalItems - 1 && totalItems % 2 == 0) {
                outRect.set(spacing, 0, spacing * 4, 0)
            } else {
                if (itemPosition % 2 == 1) {
                    outRect.set(spacing, 0, 0, 0)
                } else {
                    outRect.set(0, 0, spacing, 0)
                }
            }
        }
    }

    class RessortSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            val totalItems = state.itemCount
            val spacing = view.resources.getDimension(R.dimen.pdf_navigation_ressort_end_padding).toInt()

            // Only the last ressort gets end spacing; all others get none.
            if (itemPosition == totalItems - 1) {
                outRect.set(0, 0, spacing, 0)
            }
        }
    }

    /*
     * Enums
     */

    enum class NavigationMode {
        RESSORTS,
        PAGES,
    }

    /*
     * Interfaces
     */

    interface NavigationListener {
        /**
         * Page clicks pass closePanel true, ressort clicks pass false.
         */
        fun onIndexSelected(index: Int, closePanel: Boolean)

        fun gotoPageSelectedByNavigation(index: Int, closePanel: Boolean)
    }
}
