/*
 * Fragment that shows one shelf's issues in a grid and pages through them with PagingHelper and
 * EndlessScrollListener. Each request asks FenlaTroPresenter for PAGE_SIZE issues up to
 * archiveDate. loadIssues starts every request in the lifecycle scope. The presenter answers
 * through the FenlaTroView callbacks: showIssues replaces the list, appendIssues adds a page, and
 * each ends the helper's loading state. setMinIssueDate gets the oldest issue date, rebuilds the
 * menu that holds the date picker item and may open the picker once. Picking or clearing a date
 * restarts at page 0.
 */
package at.apa.pdfwlclient.ui.fenlatro

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.config.AppConfig
import app.issues.adapter.IssueItemAdapter
import app.issues.adapter.IssueItemListener
import app.issues.adapter.WidgetType
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.ui.binding.FragmentFenlatroBinding
import app.util.NoConnectionState
import app.widgets.WidgetFactory
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse
import at.apa.pdfwlclient.ui.debuginfoscreen.DebugInfoScreenActivity
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import at.apa.pdfwlclient.whitelabel.R
import decoration.GridSpacingItemDecoration
import fenlatro.FenlaTroPresenter
import fenlatro.FenlaTroView
import javax.inject.Inject
import kotlinx.coroutines.launch
import paging.EndlessScrollListener
import paging.PagingHelper
import timber.log.Timber

/**
 * Grid of the issues of one shelf (a multishelf row or a dashboard widget), loaded page by page,
 * newest first. With the archive date picker the list starts at the chosen date.
 */
class FenlaTroFragment : MainBaseFragment(), FenlaTroView, IssueItemListener,
    DatePickerBottomSheetFragment.DatePickerListener {

    @Inject
    lateinit var fenlaTroPresenter: FenlaTroPresenter

    @Inject
    lateinit var issueItemAdapterFactory: WidgetFactory

    @Inject
    lateinit var assetsHelper: AppConfig

    private var _binding: FragmentFenlatroBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Created on first use, after injection in onCreate. The same adapter outlives each view and
     * is set on every new RecyclerView.
     */
    private val adapter: IssueItemAdapter by lazy {
        issueItemAdapterFactory.create(WidgetType.FENLATRO)
    }

    /**
     * Stays -1 when the arguments carry no row config id.
     */
    private var rowConfigId = -1
    private var isOpenedFromDashboard = false
    private var fenlaTroTitle: String? = null
    private var isStartShelf = false
    /**
     * Reset to false once the picker has opened, so later calls to setMinIssueDate don't open it
     * again.
     */
    private var openDatePicker = false

    /**
     * yyyy-MM-dd of the newest issue to show; empty shows the newest issues.
     */
    private var archiveDate = ""
    /**
     * Empty until setMinIssueDate stores the presenter's value. It then goes to the date picker
     * along with archiveDate and decides what bindMenuItem is told.
     */
    private var minIssueDate = ""

    /**
     * These are kept so setupRecyclerView and onDestroyView can remove the previous instance
     * before another is added. Otherwise decorations and scroll listeners would pile up each time
     * the view is recreated.
     */
    private var itemDecoration: GridSpacingItemDecoration? = null
    private var pagingHelper: PagingHelper? = null
    private var scrollListener: EndlessScrollListener? = null

    /**
     * Also used as the tag the date picker is shown under.
     */
    override val dialogTag: String
        get() = "FenlaTroFragment"

    /**
     * Shown as the start shelf the fragment stands in for the multishelf tab and carries its title.
     */
    override val title: String?
        get() = if (isStartShelf) getString(R.string.bottombar_menu_multishelf) else fenlaTroTitle

    companion object {
        private const val BUNDLE_ROWCONFIGID = "BUNDLE_FENLATRO_ROWCONFIGID"
        private const val BUNDLE_ISOPENEDFROMDASHBOARD = "BUNDLE_FENLATRO_ISOPENEDFROMDASHBOARD"
        private const val BUNDLE_TITLE = "BUNDLE_FENLATRO_TITLE"
        private const val BUNDLE_ISSTARTSHELF = "BUNDLE_FENLATRO_ISSTARTSHELF"
        private const val BUNDLE_OPENDATEPICKER = "BUNDLE_FENLATRO_OPENDATEPICKER"

        /**
         * The size of every request. An answer shorter than this ends paging.
         */
        private const val PAGE_SIZE = 20
        private const val MENU_ITEM_DATEPICKER = 1

        fun newInstance(
            rowConfigId: Int,
            isOpenedFromDashboard: Boolean,
            title: String?,
            isStartShelf: Boolean,
            openDatePicker: Boolean
        ): FenlaTroFragment {
            val fragment = FenlaTroFragment()
            fragment.arguments = Bundle().apply {
                putInt(BUNDLE_ROWCONFIGID, rowConfigId)
                putBoolean(BUNDLE_ISOPENEDFROMDASHBOARD, isOpenedFromDashboard)
                putString(BUNDLE_TITLE, title)
                putBoolean(BUNDLE_ISSTARTSHELF, isStartShelf)
                putBoolean(BUNDLE_OPENDATEPICKER, openDatePicker)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)
        setHasOptionsMenu(true)

        arguments?.let {
            rowConfigId = it.getInt(BUNDLE_ROWCONFIGID, -1)
            isOpenedFromDashboard = it.getBoolean(BUNDLE_ISOPENEDFROMDASHBOARD, false)
            fenlaTroTitle = it.getString(BUNDLE_TITLE)
            isStartShelf = it.getBoolean(BUNDLE_ISSTARTSHELF, false)
            // Only the first creation opens the picker; a recreated fragment keeps its list.
            openDatePicker = savedInstanceState == null && it.getBoolean(BUNDLE_OPENDATEPICKER, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFenlatroBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fenlaTroPresenter.attachView(this)

        setupRecyclerView()
        binding.swiperefresh.setOnRefreshListener {
            // Pull to refresh reloads page 0 and resets the paging helper.
            loadIssues(0, loadMore = false, pullToRefresh = true)
        }

        lifecycleScope.launch {
            // Runs alongside the first issue load; its answer arrives in setMinIssueDate.
            fenlaTroPresenter.getMinIssueDate(isOpenedFromDashboard, rowConfigId)
        }
        loadIssues(0, loadMore = false, pullToRefresh = false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removed while the binding is still set, since the listener sits on this view's
        // RecyclerView.
        scrollListener?.let { binding.recyclerview.removeOnScrollListener(it) }
        fenlaTroPresenter.detachView()
        // The adapter outlives this view, so its subscriptions are released with each view.
        adapter.unregisterSubscriptions()
        _binding = null
    }

    private fun setupRecyclerView() {
        // As many fixed-width cells, each padded on both sides, as fit across the display.
        val padding = resources.getDimension(R.dimen.issues_gridview_padding).toInt()
        // For example, a display size first value of 1080 with a fixed width of 300 and padding 16
        // gives 1080 / 332 = 3 columns. coerceAtLeast keeps one column when a single cell is wider
        // than the display.
        val spanCount = (viewUtil.getDisplaySize(requireActivity())[0] /
                (resources.getDimension(R.dimen.issues_gridview_fixed_width).toInt() + padding * 2)).coerceAtLeast(1)
        val gridLayoutManager = GridLayoutManager(activity, spanCount)
        binding.recyclerview.layoutManager = gridLayoutManager
        binding.recyclerview.adapter = adapter

        itemDecoration?.let { binding.recyclerview.removeItemDecoration(it) }
        itemDecoration = GridSpacingItemDecoration(spanCount, padding, 0)
        binding.recyclerview.addItemDecoration(itemDecoration!!)

        // The helper supplies the page numbers; those requests always append.
        val helper = PagingHelper { page -> loadIssues(page, loadMore = true, pullToRefresh = false) }
        pagingHelper = helper
        scrollListener?.let { binding.recyclerview.removeOnScrollListener(it) }
        scrollListener = EndlessScrollListener(gridLayoutManager, helper, spanCount * 2)
        binding.recyclerview.addOnScrollListener(scrollListener!!)
    }

    private fun loadIssues(page: Int, loadMore: Boolean, pullToRefresh: Boolean) {
        Timber.d("FenlaTro -> loadIssues rowConfigId=$rowConfigId, page=$page, dateTo=$archiveDate")
        // A load that doesn't append resets the helper before marking it as loading.
        if (!loadMore) {
            pagingHelper?.reset()
        }
        pagingHelper?.startLoading()
        lifecycleScope.launch {
            // Both steps run in one coroutine, so getIssues gets this request's result together
            // with its page and flags.
            val result = fenlaTroPresenter.requestIssues(isOpenedFromDashboard, rowConfigId, page, PAGE_SIZE, archiveDate)
            fenlaTroPresenter.getIssues(result, page, loadMore, pullToRefresh)
        }
    }

    private fun updateEmptyState() {
        // Called only after the list is replaced, since appending can't empty the grid.
        if (adapter.itemCount == 0) {
            viewUtil.showNoContent("NOCONTENT_TYPE_FENLATRO", binding.noContentLayout.nocontent)
            binding.noContentLayout.nocontent.visibility = View.VISIBLE
        } else {
            binding.noContentLayout.nocontent.visibility = View.GONE
        }
    }

    private fun showDatePicker() {
        DatePickerBottomSheetFragment.newInstance(archiveDate, minIssueDate)
            .showPicker(parentFragmentManager, dialogTag)
    }

    // region FenlaTroView

    @SuppressLint("NotifyDataSetChanged")
    override fun showIssues(shelfIssuesResponse: ShelfIssuesResponse) {
        // Replacing the list and calling notifyDataSetChanged redraws the whole grid. Scrolling to
        // 0 then shows the first, newest issue.
        adapter.setIssues(shelfIssuesResponse.issueResponse.toMutableList())
        adapter.notifyDataSetChanged()
        binding.recyclerview.scrollToPosition(0)
        // A full page means there may be more.
        pagingHelper?.hasNext = shelfIssuesResponse.issueResponse.size >= PAGE_SIZE
        pagingHelper?.finishLoading()
        updateEmptyState()
    }

    override fun appendIssues(shelfIssuesResponse: ShelfIssuesResponse, page: Int) {
        Timber.d("FenlaTro -> appendIssues page=$page, count=${shelfIssuesResponse.issueResponse.size}")
        // The old count is where the inserted range starts. For example, 20 items plus 20 new ones
        // insert positions 20 to 39.
        val start = adapter.itemCount
        adapter.addIssues(shelfIssuesResponse.issueResponse.toMutableList())
        adapter.notifyItemRangeInserted(start, shelfIssuesResponse.issueResponse.size)
        pagingHelper?.hasNext = shelfIssuesResponse.issueResponse.size >= PAGE_SIZE
        pagingHelper?.finishLoading()
    }

    override fun stopRefreshing() {
        binding.swiperefresh.isRefreshing = false
        // Also ends the helper's loading state, covering answers that reach neither showIssues nor
        // appendIssues.
        pagingHelper?.finishLoading()
    }

    override fun hideLoading() {
        super<MainBaseFragment>.hideLoading()
        pagingHelper?.finishLoading()
    }

    override fun setMinIssueDate(minIssueDate: String) {
        this.minIssueDate = minIssueDate
        // Rebuilds the options menu so bindMenuItem sees that the date is now known.
        requireActivity().invalidateOptionsMenu()
        if (openDatePicker) {
            openDatePicker = false
            showDatePicker()
        }
    }

    // endregion

    // region DatePickerListener

    override fun onDateSelected(date: String) {
        Timber.d("FenlaTro -> onDateSelected $date")
        // The picked date replaces the upper bound, and the list restarts at page 0.
        archiveDate = date
        loadIssues(0, loadMore = false, pullToRefresh = false)
    }

    override fun onClear() {
        archiveDate = ""
        loadIssues(0, loadMore = false, pullToRefresh = false)
    }

    // endregion

    // region IssueItemListener

    override fun onIssueClicked(position: Int, issueResponse: IssueResponse) {
        // A click and a selection both open the issue the same way.
        onIssueClick(issueResponse, true)
    }

    override fun onIssueSelected(position: Int, issueResponse: IssueResponse) {
        onIssueClick(issueResponse, true)
    }

    override fun onIssueInfoRequested(issueResponse: IssueResponse) {
        // The issue response goes out on the bus, then the debug info screen opens for its id.
        rxIssueResponseBus.send(issueResponse)
        DebugInfoScreenActivity.start(requireActivity(), issueResponse.issueId, issueResponse.isReadable, true)
    }

    // endregion

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first, so each rebuild starts from an empty menu.
        menu.clear()
        if (assetsHelper.isShowDatepickerInFenlatroArchive) {
            val item = menu.add(Menu.NONE, MENU_ITEM_DATEPICKER, Menu.NONE, R.string.userguidance_archive_datepicker_header)
            item.setIcon(R.drawable.ic_date_range_black_24dp)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // Visible once the archive period allows it and the oldest issue date is known.
            fenlaTroPresenter.bindMenuItem(item, minIssueDate.isNotEmpty())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_ITEM_DATEPICKER) {
            showDatePicker()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onShowFragment() {
        super.onShowFragment()
        // Logged on every show, not only the first.
        statsManager.logEvent(StatsEvent(StatsEventType.Fenlatro))
        if (assetsHelper.isShowDatepickerInFenlatroArchive) {
            fenlaTroPresenter.showArchiveDatePickerGuidance(parentFragmentManager)
        }
    }

    override fun onInternetConnected() {
        super.onInternetConnected()
        binding.noConnectionLayout.noconnection.visibility = View.GONE
        binding.recyclerview.visibility = View.VISIBLE
        // A load started in onViewCreated is not repeated.
        if (adapter.itemCount == 0 && pagingHelper?.isLoading() != true) {
            loadIssues(0, loadMore = false, pullToRefresh = false)
        }
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        // Issues already shown stay visible while offline.
        if (adapter.itemCount == 0) {
            viewUtil.showNoConnection(NoConnectionState.FenlatroOfflineState, binding.noConnectionLayout.noconnection)
            binding.noConnectionLayout.noconnection.visibility = View.VISIBLE
            binding.recyclerview.visibility = View.INVISIBLE
        }
    }
}
