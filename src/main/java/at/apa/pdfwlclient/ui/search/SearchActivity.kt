/*
 * Android screen that searches either locally (all issues or one issue) or a server archive,
 * handing the work to an injected presenter and drawing what comes back through the SearchView2
 * callbacks. onCreate reads the intent extras and attaches the presenter. onConnectionChanged asks
 * it to initialise the search type while the list is empty, and showSearchType then sets up hints,
 * the query listener, the adapter, paging and padding. Archive searches need the regions and
 * filter from showRegions before a submit does anything. The first page arrives in
 * showArchiveCriteria, later pages in showArchiveCriteriaUpdate, and local hits in
 * showSearchResults. searchQuery, searchFilter and archiveCriteria are the state these steps
 * share.
 */
package at.apa.pdfwlclient.ui.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.data.model.api.ArchiveCriteriaResponse
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.model.api.RegionGroupWithRegions
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.IssueResponseBus
import com.google.android.material.chip.Chip
import app.config.AppConfig
import app.datamanager.DataManager
import app.ui.binding.ActivitySearchBinding
import issue.open.IssueOpenActivityHandler
import issue.open.IssueOpenManager2
import issue.open.IssueOpenMetaData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import paging.EndlessScrollListener
import paging.PagingHelper
import app.search.CurrentFilter
import app.search.SearchPresenter
import app.search.SearchResult
import app.search.SearchResultAdapter
import app.search.SearchType
import app.search.SearchType.GLOBAL_ARCHIVE
import app.search.SearchType.LOCAL_ALL
import app.search.SearchType.LOCAL_ISSUE
import app.search.SearchView2
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import timber.log.Timber
import app.util.ViewUtils

/**
 * Implements the SearchView2 callbacks; every injected field below is only usable after
 * activityComponent.inject runs in onCreate.
 */
class SearchActivity : BaseActivity(), SearchView2 {

    /**
     * Filled by activityComponent.inject in onCreate; reading any lateinit field before that
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var searchPresenter: SearchPresenter
    @Inject
    lateinit var appConfig: AppConfig
    @Inject
    lateinit var viewUtil: ViewUtils
    @Inject
    lateinit var rxIssueResponseBus: IssueResponseBus
    @Inject
    lateinit var statsManager: StatsManager
    @Inject
    lateinit var issueOpenManager: IssueOpenManager2
    @Inject
    lateinit var issueOpenActivityHandler: IssueOpenActivityHandler
    @Inject
    lateinit var dataManager: DataManager

    private lateinit var binding: ActivitySearchBinding
    /**
     * Set by showRegions; openFilter refuses to open the filter sheet while it is null.
     */
    private var regions: List<RegionGroupWithRegions>? = null
    /**
     * Null until showRegions runs, which keeps loadPage, archive submits and the filter menu item
     * inactive; chip clicks and applyFilter replace it.
     */
    private var searchFilter: CurrentFilter? = null
    /**
     * Copy taken in showRegions with its own regions list, so later filter changes leave this
     * baseline's list untouched; it is passed to the filter sheet next to the current filter.
     */
    private var defaultFilter: CurrentFilter? = null
    /**
     * Last archive response; its page count feeds the header and its psSearchId is sent by
     * loadPage so later pages continue the same server search.
     */
    private var archiveCriteria: ArchiveCriteriaResponse? = null

    // user input in search field
    private var searchQuery: String? = null

    // optional issue ID to search in
    private var issueId: String? = null

    // optional issue name to search in (for ui)
    private var issueName: String? = null

    // holds the search results
    private var searchResultAdapter: SearchResultAdapter? = null

    // dynamic item padding for screen size
    private var mItemDecoration: RecyclerView.ItemDecoration? = null

    // paging for archive search
    private var pagingHelper: PagingHelper? = null
    /**
     * Kept so a repeated showSearchType can remove the old listener before adding a new one.
     */
    private var scrollListener: EndlessScrollListener? = null

    // dynamic padding for screen size
    private var isTablet = false
    /**
     * Written by calculateContentPadding and read by the item decoration for every list row.
     */
    private var mVerticalPadding = 0
    private var mRightPadding = 0
    private var mLeftPadding = 0

    // current search type
    private var searchType: SearchType = LOCAL_ALL

    /**
     * On tablets the list is centred in a column of search_tablet_content_width; e.g. a 1600px
     * screen and a 1000px column give 300px on each side. On phones both sides use the card
     * padding.
     */
    private fun calculateContentPadding() {
        val screenWidth = viewUtil.getDisplaySize(this)[0]
        val tabletWidth = resources.getDimension(R.dimen.search_tablet_content_width).toInt()
        val cellPaddingLeftAndRight = resources.getDimension(R.dimen.cardview_padding).toInt()
        mVerticalPadding = cellPaddingLeftAndRight
        if (isTablet) {
            mLeftPadding = (screenWidth - tabletWidth) / 2
            mRightPadding = mLeftPadding
        } else {
            mLeftPadding = cellPaddingLeftAndRight
            mRightPadding = cellPaddingLeftAndRight
        }
        Timber.d(
            "calculateContentPadding: mScreenWidth=" + screenWidth +
                    ", tabletWidth=" + tabletWidth +
                    ", mLeftPadding=" + mLeftPadding +
                    ", mRightPadding=" + mRightPadding
        )
    }

    /**
     * Zero or negative totals show the no-result panel and hide the region chips and list; the
     * no-content panel is hidden in both branches.
     */
    private fun showResultsOrEmpty(total: Int) {
        if (total <= 0) {
            binding.noResult.visibility = View.VISIBLE
            binding.resultRegionChipScrollView.visibility = View.GONE
            binding.noContent.visibility = View.GONE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.noResult.visibility = View.GONE
            binding.noContent.visibility = View.GONE
            binding.resultRegionChipScrollView.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Called by the PagingHelper with the page to fetch; does nothing until a query and filter
     * exist, and reuses the current archive search id.
     */
    private fun loadPage(pageToLoad: Int) {
        if (searchQuery != null && searchFilter != null) {
            searchPresenter.startServerSearch(archiveCriteria?.psSearchId,
                searchQuery!!,
                pageToLoad,
                searchFilter!!)
        }
    }

    /**
     * The cast throws if the list's layout manager is null or not linear, so this must be built
     * after showSearchType installs its LinearLayoutManager.
     */
    class ScrollPagingListener(pagingHelper: PagingHelper, layoutManager: RecyclerView.LayoutManager?) :
        EndlessScrollListener(layoutManager as LinearLayoutManager, pagingHelper, 4)

    /**
     * Offline, only a snackbar is shown. Online, settings are read on the IO dispatcher
     * (publicationInterval falls back to 1 when there are none), then the sheet is built on Main
     * and only if regions and both filters are loaded.
     */
    private fun openFilter() {
        if (isInternetConnected) {
            lifecycleScope.launch(Dispatchers.IO) {
                val applicationSettings =
                    dataManager.databaseHelper.getApplicationSettings()
                val publicationInterval = applicationSettings?.publicationInterval ?: 1
                withContext (Dispatchers.Main) {
                    if (regions != null && searchFilter != null && defaultFilter != null) {
                        val bottomSheetFragment = SearchFilterBottomSheetFragment.newInstance(regions!!,
                            searchFilter!!,
                            defaultFilter!!, publicationInterval)
                        bottomSheetFragment.showIfNotShown(supportFragmentManager)
                    }
                }
            }
        } else {
            showOfflineMessage()
        }
    }

    /**
     * Removes the highlight tags from a result header, e.g. "a <hl>b</hl>" becomes "a b".
     */
    private fun stripHighlight(searchHeader: String): String {
        return searchHeader.replace("<hl>", "").replace("</hl>", "")
    }

    /**
     * Builds an HTML header from period, region part and result count. A single region is shown as
     * underlined text; several regions become chips, with the one matching selectedRegionShortCut
     * checked. Nothing happens while searchFilter is null.
     */
    private fun showResultHeader() {
        val filter = searchFilter
        if (filter != null) {
            val header = getString(R.string.search_results_header_part_time,
                "<u>" + filter.searchPeriod + "</u>")
            // Cleared first because this runs after every first-page archive result and would
            // otherwise stack duplicate chips.
            binding.resultRegionChipGroup.removeAllViews()

            // region selector
            var region: String
            if (filter.regions.size == 1) { // show 1 region as text
                region = getString(R.string.search_results_header_part_region,
                    "<u>" + filter.regions[0].name + "</u>")
            } else { // show multiple regions as chips
                region = ""
                for (regionEntry in filter.regions) {
                    val chip = layoutInflater.inflate(R.layout.item_search_resultchip,
                        binding.resultRegionChipGroup,
                        false) as Chip
                    chip.text = regionEntry.name
                    chip.tag = regionEntry.shortCut
                    if (filter.selectedRegionShortCut == regionEntry.shortCut) {
                        chip.isChecked = true
                    }
                    // The chip stores a copy of the filter captured when the header was built,
                    // with the tapped region selected, and restarts the server search at page 0
                    // with search id "0".
                    chip.setOnClickListener(
                        View.OnClickListener {
                            if (isInternetConnected) {
                                val newFilter: CurrentFilter = filter.copy(
                                    selectedRegionShortCut = regionEntry.shortCut)
                                searchFilter = newFilter
                                if (searchQuery != null) {
                                    searchPresenter.startServerSearch("0",
                                        searchQuery!!,
                                        0,
                                        newFilter)
                                }
                            } else {
                                showOfflineMessage()
                            }
                        })
                    binding.resultRegionChipGroup.addView(chip)
                }
            }
            // The count comes from the stored archive response, so showArchiveCriteria must assign
            // archiveCriteria before calling this.
            val results = getString(R.string.search_results_header_part_count,
                archiveCriteria?.archivePage?.totalElements.toString())
            val headerCompl = header + region + results
            binding.resultHeader.text = Html.fromHtml(headerCompl, Html.FROM_HTML_MODE_LEGACY)
            // Tapping the header opens the same filter sheet as the toolbar filter item.
            binding.resultHeader.setOnClickListener { openFilter() }
            binding.resultHeader.setVisibility(View.VISIBLE)
        }
    }

    private fun showOfflineMessage() {
        showMessage(R.string.search_offline_try_later)
    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    override fun showArchiveCriteria(archiveCriteriaResponse: ArchiveCriteriaResponse) {
        Timber.d("Search -> showArchiveSearchResult")
        val results = searchPresenter.mapArchiveResults(archiveCriteriaResponse)
        archiveCriteria = archiveCriteriaResponse
        searchResultAdapter?.updateResults(results, searchQuery ?: "")
        searchResultAdapter?.notifyDataSetChanged()
        // archiveCriteria was assigned just above, so the non-null assertion cannot fail here.
        val page = archiveCriteria!!.archivePage
        showResultsOrEmpty(page?.totalElements ?: 0)
        if (pagingHelper != null) {
            pagingHelper!!.reset()
            pagingHelper!!.hasNext = page?.isHasNext == true
            pagingHelper!!.finishLoading()
        }
        showResultHeader()
        invalidateOptionsMenu()

        // this will remove the keyboard
        binding.recyclerView.requestFocus()
        viewUtil.hideKeyboard(this)
    }

    /**
     * Each new load scrolls the list back to the top.
     */
    override fun showLoading() {
        binding.recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Only hides the placeholder shown before any search; visibility of the list itself is left to
     * showResultsOrEmpty.
     */
    override fun showEmpty() {
        binding.noContent.visibility = View.GONE
    }

    /**
     * Handles a later archive page: results are appended rather than replaced, and paging is told
     * whether another page follows. Nothing past addResults happens when the response has no page.
     */
    override fun showArchiveCriteriaUpdate(archiveCriteriaResponse: ArchiveCriteriaResponse) {
        Timber.d("Search -> addArchiveSearchResult")
        val results = searchPresenter.mapArchiveResults(archiveCriteriaResponse)
        archiveCriteria = archiveCriteriaResponse
        searchResultAdapter?.addResults(results)
        val page = archiveCriteria!!.archivePage
        if (page != null) {
            // 15 results per archive page
            val startIndex: Int = page.number * 15 + 1
            searchResultAdapter?.notifyItemRangeInserted(startIndex, results.size)
            val totalCount = page.totalElements ?: 0
            showResultsOrEmpty(totalCount)
            if (pagingHelper != null) {
                // Cycles the helper through loading and back to finished so it accepts the next
                // scroll trigger with the new hasNext value.
                pagingHelper!!.startLoading()
                pagingHelper!!.setLoading(false)
                pagingHelper!!.hasNext = page.isHasNext
                pagingHelper!!.finishLoading()
            }
        }
    }

    /**
     * Stores the archive regions and filter, keeps an independent default copy, and fills the
     * placeholder text with the oldest searchable date.
     */
    override fun showRegions(regions: List<RegionGroupWithRegions>, currentFilter: CurrentFilter) {
        Timber.d("Search -> onRegionsAndDefaultValuesLoaded")
        searchFilter = currentFilter
        defaultFilter = CurrentFilter(
            currentFilter.oldestPossibleDate,
            currentFilter.searchPeriod,
            currentFilter.dateFrom,
            currentFilter.dateTo,
            currentFilter.regions.toMutableList(),
            currentFilter.selectedRegionShortCut
        )
        this.regions = regions
        binding.noContent.visibility = View.VISIBLE
        binding.noContentFirstParagraph.text =
            getString(R.string.search_nocontent_firstparagraph_archive,
                dateUtil.formatDate(currentFilter.oldestPossibleDate)
            )
        binding.noContentSecondParagraph.text =
            getString(R.string.search_nocontent_secondparagraph_archive)

        // start search when intent with search string arrived
        if (searchQuery != null) {
            // Submitting true fires onQueryTextSubmit, so a query passed in the intent starts an
            // archive search only now that searchFilter exists.
            binding.searchView.setQuery(searchQuery, true)
        }
    }

    private fun showMessage(messageId: Int) = showSnackbar(messageId)

    /**
     * Replaces the filter and, if a query was already entered, restarts the server search from
     * page 0 with search id "0".
     */
    fun applyFilter(currentFilter: CurrentFilter) {
        Timber.d("Search -> onFilterChanged: $currentFilter")
        searchFilter = currentFilter
        if (searchQuery != null) {
            searchPresenter.startServerSearch("0", searchQuery!!, 0, currentFilter)
        }
    }

    /**
     * The issue is sent on the bus first, then a bottom sheet opens with the result header
     * stripped of highlight tags and the result's news item id.
     */
    override fun showIssueDetail(issueResponse: IssueResponse, searchResult: SearchResult) {
        // send issue via the issue response bus
        rxIssueResponseBus.send(issueResponse)
        val searchHeader = stripHighlight(searchResult.searchHeader)
        val newsItemId = searchResult.newsItemId
        val bottomSheetFragment =
            IssueBottomSheetFragment.newInstance(
                IssueBottomSheetFragment.IssueBottomSheetCaller.SEARCH,
                searchHeader, null, newsItemId, -1)
        bottomSheetFragment.showIfNotShown(supportFragmentManager)
    }

    /**
     * Only updates the adapter's read marker for that issue.
     */
    override fun showIssue(issueId: String) {
        searchResultAdapter?.markIssueRead(issueId)
    }

    /**
     * Configures the screen for one search type. It can run more than once while the list is
     * empty, so the old scroll listener and item decoration are removed before new ones are added
     * and the adapter is rebuilt each time.
     */
    override fun showSearchType(searchType: SearchType) {

        this.searchType = searchType

        // force show searchview
        binding.searchView.onActionViewExpanded()

        // when in archive search -> load filter defaults and regions
        when (searchType) {
            // Archive defaults and regions load through the presenter; searches only start after
            // showRegions delivers them.
            GLOBAL_ARCHIVE -> {
                searchPresenter.loadDefaultValuesAndRegions()
                binding.searchView.queryHint = getString(R.string.search_hint_shelf_archive)
                binding.noResultFirstParagraph.text =
                    getString(R.string.search_noresults_firstparagraph_archive)
                binding.noResultSecondParagraph.text =
                    getString(R.string.search_noresults_secondparagraph_archive)
                binding.noResult.visibility = (View.GONE)
            }

            LOCAL_ALL -> {
                binding.searchView.queryHint = getString(R.string.search_hint_shelf)
                binding.noContentFirstParagraph.text =
                    getString(R.string.search_nocontent_firstparagraph_allissues)
                binding.noContentSecondParagraph.text =
                    getString(R.string.search_nocontent_secondparagraph_allissues)
                binding.noResultFirstParagraph.text =
                    getString(R.string.search_noresults_firstparagraph_allissues)
                binding.noResultSecondParagraph.text =
                    getString(R.string.search_noresults_secondparagraph_allissues)
                binding.noContent.visibility = View.VISIBLE
                binding.noResult.visibility = View.GONE
            }

            LOCAL_ISSUE -> {
                binding.searchView.queryHint =
                    getString(R.string.search_hint_in_issue, issueName)
                binding.noContentFirstParagraph.text =
                    getString(R.string.search_nocontent_firstparagraph_issue)
                binding.noContentSecondParagraph.text =
                    getString(R.string.search_nocontent_secondparagraph_issue)
                binding.noResultFirstParagraph.text =
                    getString(R.string.search_noresults_firstparagraph_issue)
                binding.noResultSecondParagraph.text =
                    getString(R.string.search_noresults_secondparagraph_issue)
                binding.noContent.visibility = View.VISIBLE
                binding.noResult.visibility = View.GONE
            }
        }

        // listen to search button click on the keyboard
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Stores the query and dispatches by type. An archive submit is ignored while
            // searchFilter is null, and an issue search is ignored without an issueId. Returning
            // true marks the submit as handled.
            override fun onQueryTextSubmit(query: String): Boolean {
                viewUtil.hideKeyboard(this@SearchActivity)
                searchQuery = query
                when (searchType) {
                    GLOBAL_ARCHIVE -> {
                        searchFilter?.let { searchFilter ->
                            searchPresenter.startServerSearch("0", query, 0, searchFilter)
                        }
                    }
                    LOCAL_ALL -> {
                        searchPresenter.startLocalAllIssuesSearch(query)
                    }
                    LOCAL_ISSUE -> {
                        issueId?.let { issueId ->
                            searchPresenter.startLocalSearch(query, issueId)
                        }
                    }
                    else -> {}
                }
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // NOP
                return true
            }
        })

        // setup result list
        searchResultAdapter = SearchResultAdapter(searchType)
        val layoutManager = LinearLayoutManager(binding.recyclerView.context)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = searchResultAdapter
        // Runs in lifecycleScope, so the work is cancelled when the activity is destroyed. Read
        // results open the issue at the result's news item; unread ones go to the presenter, which
        // may end in showIssueDetail.
        searchResultAdapter?.setOnItemClickListener { searchResult, _ ->
            lifecycleScope.launch {
                if (searchResult.isRead) { // show issue
                    val osmd = IssueOpenMetaData(false, searchResult.newsItemId, null, null)
                    issueOpenManager.openIssue2(searchResult.issueId, osmd, issueOpenActivityHandler, null)
                } else { // show issue detail dialog
                    searchPresenter.openSearchResult(searchResult)
                }
            }
        }

        // add paging for archive
        if (searchType == GLOBAL_ARCHIVE) {
            // Each page request from the helper is routed through loadPage, so paging reuses the
            // current query, filter and search id.
            pagingHelper = PagingHelper {
                loadPage(it)
            }

            // Only the archive search pages; for the other types the previous listener is detached
            // so stale paging cannot fire.
            scrollListener?.let { binding.recyclerView.removeOnScrollListener(it) }
            scrollListener = ScrollPagingListener(
                pagingHelper!!,
                binding.recyclerView.layoutManager)
            scrollListener?.let {
                binding.recyclerView.addOnScrollListener(it)
            }
        } else {
            scrollListener?.let {
                binding.recyclerView.removeOnScrollListener(it)
            }
        }
        if (mItemDecoration != null) {
            binding.recyclerView.removeItemDecoration(mItemDecoration!!)
        }
        mItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State) {

                // extra bottom padding on the last item
                if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                    outRect[mLeftPadding, mVerticalPadding, mRightPadding] =
                        mVerticalPadding * 2
                } else {
                    outRect[mLeftPadding, mVerticalPadding, mRightPadding] = 0
                }
            }
        }
        binding.recyclerView.addItemDecoration(mItemDecoration!!)

        // when searching all issues and a query was passed -> search
        if (searchType == LOCAL_ALL) {
            if (searchQuery != null) {
                binding.searchView.setQuery(searchQuery, true)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun showSearchResults(searchResults: MutableList<SearchResult>) {
        Timber.d("showLocalSearchResult")

        // limit the number of results shown
        val resultSize = searchResults.size
        var resultCount = resultSize
        val maxResults = resources.getInteger(R.integer.max_search_results)
        if (resultSize >= maxResults) {
            showMessage(R.string.search_msg_too_many_results)
            val subList: MutableList<SearchResult> =
                searchResults.take(maxResults).toMutableList()
            searchResultAdapter?.updateResults(subList, searchQuery ?: "")
            resultCount = maxResults
        } else {
            searchResultAdapter?.updateResults(searchResults, searchQuery ?: "")
        }
        searchResultAdapter?.notifyDataSetChanged()

        // update result header
        binding.resultHeader.text = if (searchType == LOCAL_ISSUE) getString(
            R.string.search_results_local_issue_count,
            resultCount.toString())
        else getString(R.string.search_results_local_allissues_count,
            resultCount.toString())
        binding.resultHeader.visibility = View.VISIBLE
        binding.resultRegionChipScrollView.visibility = View.GONE
        showResultsOrEmpty(searchResultAdapter?.itemCount ?: 0)

        // check incomplete issues after search has finished
        if (searchType == LOCAL_ALL) {
            // Incomplete issues are checked only after an all-issues search has finished.
            searchPresenter.checkIncompleteIssues()
        }
    }

    /**
     * Injection must come first because calculateContentPadding and the presenter calls use
     * injected fields; the view is attached before the bus subscription.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)

        isTablet = resources.getBoolean(R.bool.isTablet)
        calculateContentPadding()

        // set extras
        searchQuery = intent.getStringExtra("BUNDLE_SEARCH_QUERY")
        issueId = intent.getStringExtra("BUNDLE_SEARCH_ISSUEID")
        issueName = intent.getStringExtra("BUNDLE_SEARCH_ISSUENAME")

        // attach view
        searchPresenter.attachView(this)

        // subscribe to the issue readable bus
        searchPresenter.subscribeIssueReadableBus()
        setSupportActionBar(binding.toolbar)
        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayShowTitleEnabled(false)
        }
        // AppCompat's inner text field of the SearchView is recoloured only if that view can be
        // found.
        val searchEditId: Int = androidx.appcompat.R.id.search_src_text
        val searchEditText: EditText? = binding.searchView.findViewById(searchEditId)
        if (searchEditText != null) {
            searchEditText.setTextColor(getColor(R.color.search_searchview_text))
            searchEditText.setHintTextColor(getColor(R.color.search_searchview_hint_text))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_search, menu)
        return true
    }

    /**
     * The presenter is detached so later callbacks stop reaching this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        // detach from view
        searchPresenter.detachView()

        pagingHelper = null
    }

    /**
     * Home closes the screen and the filter item opens the filter sheet; both also pass the item
     * on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
        } else if (id == R.id.menu_searchfilter) {
            openFilter()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The filter item is visible only after an archive filter is loaded and a query exists.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        viewUtil.setMenuItemVisible(
            menu.findItem(R.id.menu_searchfilter),
            searchFilter != null && searchQuery != null)
        viewUtil.tintMenuIcons(this, menu, R.color.toolbar_icon_tint)
        return true
    }

    /**
     * Logged on every resume; the in-issue event needs both issue id and name to be non-empty.
     */
    override fun onResume() {
        super.onResume()
        if (issueId != null && issueId!!.isNotEmpty() && issueName != null && issueName!!.isNotEmpty()) {
            statsManager.logEvent(StatsEvent(StatsEventType.SearchInIssue))
        } else {
            statsManager.logEvent(StatsEvent(StatsEventType.Search))
        }
    }

    /**
     * Re-initialises only while no results are shown, so a connectivity change never wipes a
     * visible result list.
     */
    override fun onConnectionChanged(
        connected: Boolean, serverReached: Boolean) {
        super.onConnectionChanged(connected, serverReached)
        if (searchResultAdapter == null || (searchResultAdapter?.itemCount ?: 0) == 0) {
            searchPresenter.initSearchType(issueId, issueName, connected, serverReached)
        }
    }

    companion object {
        private val TAG: String = SearchActivity::class.java.simpleName
        /**
         * Packs query, issue id and issue name under the keys onCreate reads; any of them may be
         * null.
         */
        fun start(activity: Activity, searchQuery: String?, issueId: String?, issueName: String?) {
            val starter = Intent(activity, SearchActivity::class.java)
            val bundle = Bundle()
            bundle.putString("BUNDLE_SEARCH_QUERY", searchQuery)
            bundle.putString("BUNDLE_SEARCH_ISSUEID", issueId)
            bundle.putString("BUNDLE_SEARCH_ISSUENAME", issueName)
            starter.putExtras(bundle)
            activity.startActivity(starter)
        }
    }
}
