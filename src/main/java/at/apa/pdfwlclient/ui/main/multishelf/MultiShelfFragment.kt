/*
 * Shows a vertical list of shelf rows and fills each row with issues in two steps. A call to
 * loadMultiShelfRowConfig comes back through displayMultiShelfRowConfig, which gives the rows to
 * the adapter and then starts loadShelfRowIssues. Each row's issues then arrive through
 * updateShelf, keyed by row position. The presenter is attached in onViewCreated and detached in
 * onDestroyView, and the view binding exists only between onCreateView and onDestroyView. Issue
 * clicks, long clicks and selections open the issue, while info and detail requests open the debug
 * info screen.
 */
package at.apa.pdfwlclient.ui.main.multishelf

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.issues.adapter.IssueItemListener
import app.presenter.MultiShelfPresenter
import app.presenter.MultiShelfRowAdapter
import app.presenter.MultiShelfView
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.ui.binding.FragmentMultishelfBinding
import app.util.NoConnectionState
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse
import at.apa.pdfwlclient.ui.debuginfoscreen.DebugInfoScreenActivity
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroActivity
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import at.apa.pdfwlclient.whitelabel.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

class MultiShelfFragment : MainBaseFragment(), MultiShelfView, IssueItemListener {
    private var _binding: FragmentMultishelfBinding? = null
    /**
     * The non-null accessor throws if read before onCreateView or after onDestroyView, so every
     * view callback that uses it needs a live view.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var multiShelfPresenter: MultiShelfPresenter
    @Inject
    lateinit var multiShelfRowAdapter: MultiShelfRowAdapter
    @Inject
    lateinit var assetsHelper: AppConfig

    override val dialogTag = "MAIN_MULTISHELF"

    /**
     * Only the exact string MESSAGE_REGIONCHANGED triggers a reload, and any other message is
     * ignored.
     */
    override fun showMessage(message: String) = onRxMessage(message)

    override fun onRxMessage(message: String) {
        if (message == "MESSAGE_REGIONCHANGED") {
            Timber.d("Region changed -> refresh")
            lifecycleScope.launch {
                // Passes false, unlike the pull-to-refresh path in refreshData, which passes true.
                multiShelfPresenter.loadMultiShelfRowConfig(false)
            }
        }
    }

    override fun onMaintenanceHidden() = onMaintenanceInactive()

    override fun onMaintenanceInactive() {
        lifecycleScope.launch {
            multiShelfPresenter.loadMultiShelfRowConfig(false)
        }
    }

    /**
     * Selection, long click and onIssueClick all call openIssue with the same true flag, so these
     * gestures behave the same.
     */
    override fun onIssueSelected(position: Int, issueResponse: IssueResponse) = onIssueLongClick(position, issueResponse)

    override fun onIssueLongClick(position: Int, issueResponse: IssueResponse) {
        Timber.d("IssueViewHolder -> onIssueLongClick $position")
        openIssue(issueResponse, true)
    }

    override fun onIssueInfoRequested(issueResponse: IssueResponse) = onIssueDetailsRequested(issueResponse)

    override fun onIssueDetailsRequested(issueResponse: IssueResponse) {
        // The issue is posted to the bus before the debug screen is started.
        rxIssueResponseBus.post(issueResponse)
        DebugInfoScreenActivity.start(
            requireActivity(),
            issueResponse.issueId,
            issueResponse.isReadable,
            true
        )
    }

    override fun hideRefreshIndicator() {
        // The flag is cleared only while a refresh is running, so a call when no refresh is active
        // changes nothing.
        if (binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = false
        }
    }

    override fun updateShelf(shelfIssuesResponse: ShelfIssuesResponse, position: Int) {
        multiShelfRowAdapter.updateRowIssues(shelfIssuesResponse, position)
    }

    override fun onInternetConnected() {
        super.onInternetConnected()
        binding.noConnection.noconnection.visibility = View.GONE
        binding.recyclerView.visibility = View.VISIBLE
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        // The offline panel replaces the list only when the first row has no data. If rows are
        // already loaded, they stay visible while offline.
        if (multiShelfRowAdapter.isFirstRowEmpty()) {
            viewUtil.showNoConnection(
                NoConnectionState.MultishelfOfflineState,
                binding.noConnection.noconnection
            )
            binding.noConnection.noconnection.visibility = View.VISIBLE
            // INVISIBLE keeps the list's layout space, whereas GONE would remove it, and
            // onInternetConnected makes the list visible again.
            binding.recyclerView.visibility = View.INVISIBLE
        }
    }

    override fun onShowFragment() {
        super.onShowFragment()
        statsManager.logEvent(StatsEvent(StatsEventType.Multishelf))
        // The presenter is told whether the first row is empty, which is the same check used to
        // decide on the offline panel.
        multiShelfPresenter.checkRefreshNeeded(multiShelfRowAdapter.isFirstRowEmpty())
    }

    companion object Factory {
        fun create() = MultiShelfFragment()

        fun newInstance() = create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before onViewCreated, which reads the presenter, the adapter and the
        // config fields.
        component.inject(this)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes any items already in the menu, so only this fragment's menu is
        // shown.
        menu.clear()
        inflater.inflate(R.menu.menu_multishelf, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMultishelfBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Teardown runs in a set order: stop the row adapters, detach the presenter, unhook the
        // adapter, and null the binding last. Any step after the null would throw.
        multiShelfRowAdapter.stopAllIssueItemAdapters()
        multiShelfPresenter.detachView()
        // The adapter is injected into the fragment, so unhooking it keeps it from holding the
        // destroyed RecyclerView.
        binding.recyclerView.adapter = null
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before the list is set up, so presenter callbacks during setup find
        // a view.
        multiShelfPresenter.attachView(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = multiShelfRowAdapter
        multiShelfRowAdapter.setOnRowClickListener { multiShelfRowConfig ->
            multiShelfRowConfig.categoryId?.let {
                FenlaTroActivity.start(
                    requireActivity(),
                    it.toInt(),
                    multiShelfRowConfig.title,
                    isOpenedFromDashboard = false,
                    openDatePicker = false
                )
            }
        }
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Only the last item gets a 32-pixel bottom offset. For example, with 5 items the
                // one at position 4 gets it. The value is raw pixels, not dp.
                if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                    outRect.set(0, 0, 0, 32)
                }
                // The background is reset for every position other than 0 because rows are
                // recycled. Without the transparent branch, a recycled first-row view would carry
                // the highlight to another row.
                if (assetsHelper.isMultishelfHighlightFirstRow) {
                    when (parent.getChildAdapterPosition(view)) {
                        0 -> view.setBackgroundColor(
                            ContextCompat.getColor(
                                binding.root.context,
                                R.color.multishelf_highlight_firstrow
                            )
                        )
                        else -> view.setBackgroundColor(
                            ContextCompat.getColor(
                                binding.root.context,
                                android.R.color.transparent
                            )
                        )
                    }
                }
            }
        })
        // Touching the list stops any fling that is still settling.
        binding.recyclerView.addOnItemTouchListener(ShelfScrollStopTouchListener())
        binding.swipeRefresh.setOnRefreshListener {
            refreshData()
        }
    }

    private fun refreshData() {
        lifecycleScope.launch {
            multiShelfPresenter.loadMultiShelfRowConfig(true)
        }
        // The dialog is shown right after the load starts, not after it finishes.
        showMaintenanceDialog()
    }

    override fun onFetchingDataNeeded() {
        Timber.d("onFetchingDataNeeded()")
        lifecycleScope.launch {
            multiShelfPresenter.loadMultiShelfRowConfig(false)
        }
    }

    override fun onIssueClicked(position: Int, issueResponse: IssueResponse) = onIssueClick(position, issueResponse)

    override fun onIssueClick(position: Int, issueResponse: IssueResponse) {
        Timber.d("IssueViewHolder -> onIssueClick $position")
        openIssue(issueResponse, true)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun displayMultiShelfRowConfig(rowConfigs: List<MultishelfRowConfig>) {
        multiShelfRowAdapter.setMultiShelfRowConfigs(rowConfigs)
        // A full refresh is used because the entire row list is replaced.
        multiShelfRowAdapter.notifyDataSetChanged()
        lifecycleScope.launch {
            // Issues are requested only after the adapter has its rows, so the positions passed to
            // updateShelf point at rows that exist.
            multiShelfPresenter.loadShelfRowIssues(rowConfigs)
        }
    }

    override val title: String? get() = getString(R.string.bottombar_menu_multishelf)
}
