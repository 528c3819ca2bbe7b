/*
 * Shows the locally stored issues in a grid and lets the user multi-select and delete them. The
 * presenter loads issues on each resume or pull-to-refresh and returns them through
 * showLocalIssues, which fills the adapter. Selection is a SparseBooleanArray keyed by adapter
 * position, and it is only active while an ActionMode started with the injected callback exists.
 * Deleting runs through a confirmation dialog, then the presenter, then leaving selection mode,
 * and finally removing the rows from the adapter.
 */
package at.apa.pdfwlclient.ui.main.personal.zalnolor

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.GridLayoutManager

import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.ui.debuginfoscreen.DebugInfoScreenActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import at.apa.pdfwlclient.ui.main.personal.PersonalFragment
import at.apa.pdfwlclient.whitelabel.R

import com.google.android.material.tabs.TabLayout

import javax.inject.Inject

import app.issues.adapter.IssueItemAdapter
import app.issues.adapter.IssueItemListener
import app.issues.adapter.WidgetType
import app.widgets.WidgetFactory
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.ui.binding.FragmentMyIssuesBinding
import decoration.GridSpacingItemDecoration
import zalnolor.ZalnoLorActionModeCallback
import zalnolor.ZalnoLorPresenter
import zalnolor.ZalnoLorView
import timber.log.Timber

class ZalnoLorFragment : MainBaseFragment(), ZalnoLorView, IssueItemListener {

    @Inject
    lateinit var zalnoLorPresenter: ZalnoLorPresenter

    @Inject
    lateinit var zalnoLorActionModeCallback: ZalnoLorActionModeCallback

    @Inject
    lateinit var issueItemAdapterFactory: WidgetFactory

    private var _binding: FragmentMyIssuesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private var actionMode: ActionMode? = null
    /**
     * True only after toggleAllSelection has selected every row; each way of leaving selection
     * mode resets it.
     */
    private var allSelected = false

    private lateinit var tabLayout: TabLayout
    override val title = ""
    override val dialogTag = "MAIN_MY_ISSUES"

    private var tablet = false
    private var spanCount = 0

    private var itemDecoration: GridSpacingItemDecoration? = null

    /**
     * Built from the factory on first access and kept for the fragment's lifetime, so it survives
     * view recreation; onDestroyView only unregisters its subscriptions.
     */
    private val adapter: IssueItemAdapter by lazy {
        issueItemAdapterFactory[WidgetType.ZALNOLOR]
    }

    /**
     * Keys are adapter positions and only true values are stored, because deselecting deletes the
     * key, so size() equals the number of selected rows.
     */
    private var selectedItems = SparseBooleanArray()

    fun deleteSelectedIssues() {
        Timber.d("deleteSelectedIssues")
        // Issue ids are resolved from positions before the dialog opens, because removeIssues
        // later shifts positions and the selection is cleared on confirm.
        var issuesToDelete = mutableListOf<String>()
        for (i in 0 until selectedItems.size()) {
            val position = selectedItems.keyAt(i)
            issuesToDelete.add(adapter.getIssue(position).issueId)
        }

        AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
            .setMessage(getString(R.string.zalnolor_delete_isses))
            .setPositiveButton(R.string.ok) { dialogInterface, _ ->
                zalnoLorPresenter.deleteIssues(issuesToDelete)
                dialogInterface.dismiss()
                // Passing true skips the full adapter refresh and resets the parent's bookmarks
                // mode instead; the rows are then removed individually and the empty state is
                // rechecked after removal.
                setNullToActionMode(itemHasBeenDeleted = true)
                adapter.removeIssues(issuesToDelete)
                updateEmptyState()
            }
            .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create().show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must run before onViewCreated, which uses the lateinit presenter.
        fragmentComponent.inject(this)

        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items added by others so that only this fragment's menu is shown.
        menu.clear()
        inflater.inflate(R.menu.menu_zalnolor, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_edit_myisses -> {
                // Starts selection mode with nothing selected, so the action mode count begins at
                // 0.
                enterSelectionMode(0)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMyIssuesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attached here and detached in onDestroyView, matching the lifetime of the binding the
        // view callbacks use.
        zalnoLorPresenter.attachView(this)

        tablet = resources.getBoolean(R.bool.isTablet)
        // Hidden while selecting and shown again by setNullToActionMode.
        tabLayout = requireActivity().findViewById<TabLayout>(R.id.tabLayout_personal)
        allSelected = false

        setupRecyclerView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        zalnoLorPresenter.detachView()
        adapter.unregisterSubscriptions()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        loadIssues(false)
    }

    public override fun onShowFragment() {
        super.onShowFragment()

        Timber.i("## onShowFragment $dialogTag, $debugName")
        statsManager.track(StatsEvent(StatsEventType.ZalnoLor))
    }

    public override fun onHideFragment() {
        super.onHideFragment()

        // Leaving the page ends any active selection; false makes the adapter rebind its rows
        // without selection state.
        setNullToActionMode(false)
        Timber.i("## onHideFragment $dialogTag, $debugName")
    }

    private fun setupRecyclerView() {
        // Runs again on configuration changes, so the span count and layout manager are rebuilt
        // for the new width.
        updateSpanCount()
        val gridLayoutManager = GridLayoutManager(activity, spanCount)
        binding.recyclerView.layoutManager = gridLayoutManager
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = adapter

        // The previous decoration is removed first; otherwise the spacing from each setup call
        // would stack.
        itemDecoration?.let {
            binding.recyclerView.removeItemDecoration(it)
        }

        itemDecoration = GridSpacingItemDecoration(
            spanCount,
            resources.getDimension(R.dimen.issues_gridview_padding).toInt(),
            viewUtil.actionBarHeight
        )

        binding.recyclerView.addItemDecoration(itemDecoration!!)

        // End target is density × 128 px; at density 2 that gives 256 px.
        binding.swipeRefresh.setProgressViewEndTarget(true, (resources.displayMetrics.density * 2 * 64).toInt())
        binding.swipeRefresh.setOnRefreshListener {
            onRefreshRequested()
        }
    }

    private fun updateEmptyState() {
        if (adapter.itemCount == 0) {
            viewUtil.showNoContent("NOCONTENT_TYPE_ZALNOLOR", binding.noContentLayout.nocontent)
            binding.noContentLayout.nocontent.visibility = View.VISIBLE
        } else {
            binding.noContentLayout.nocontent.visibility = View.GONE
        }
    }

    private fun onRefreshRequested() {
        setNullToActionMode(itemHasBeenDeleted = false)
        loadIssues(true)
    }

    fun toggleAllSelection() {
        Timber.d("toggleAllSelection")
        // Toggles between selecting every row (payload 2) and clearing all rows (payload 3).
        if (allSelected.not()) {
            allSelected = true
            clearSelection()

            for (i in 0 until adapter.itemCount) {
                selectedItems.put(i, true)
            }

            adapter.notifyItemRangeChanged(0, adapter.itemCount, 2)
        } else {
            allSelected = false
            clearSelection()
            adapter.notifyItemRangeChanged(0, adapter.itemCount, 3)
        }

        // After the toggle the count is either adapter.itemCount or 0.
        zalnoLorActionModeCallback.setSelectedCount(selectedItems.size())
    }

    private fun updateSpanCount() {
        // Integer division of the first display-size value by one cell's width plus padding on
        // both sides; for example 1080 / (300 + 2 × 15) = 1080 / 330 = 3 columns.
        spanCount = viewUtil.getDisplaySize(requireActivity())[0] /
                (resources.getDimension(R.dimen.issues_gridview_fixed_width).toInt() +
                        (resources.getDimension(R.dimen.issues_gridview_padding).toInt() * 2))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.i("onConfigurationChanged")
        setupRecyclerView()
    }

    private fun loadIssues(pullToRefresh: Boolean) {
        zalnoLorPresenter.loadLocalIssues(pullToRefresh)
    }
    @SuppressLint("NotifyDataSetChanged")
    private fun enterSelectionMode(size: Int) {
        Timber.d("startActionMode size=" + size)
        tabLayout.visibility = View.GONE
        // Requires the host activity to be an AppCompatActivity; the returned mode is what
        // isInSelectionMode checks.
        actionMode = (activity as AppCompatActivity).startSupportActionMode(zalnoLorActionModeCallback)
        // Rebinds every row so that items can show their selection state.
        adapter.notifyDataSetChanged()
        // The callback holds this fragment only while the mode is active; setNullToActionMode sets
        // it back to null.
        zalnoLorActionModeCallback.setFragment(this)
        zalnoLorActionModeCallback.setSelectedCount(size)
        (activity as MainActivity?)?.setDrawerLocked(true)
        (parentFragment as PersonalFragment?)?.setPagingEnabled(false)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setNullToActionMode(itemHasBeenDeleted:Boolean){
        Timber.d("setNullToActionMode")
        tabLayout.visibility = View.VISIBLE
        // Finishing the mode closes the contextual bar before the state is reset.
        if (actionMode != null) actionMode?.finish()
        actionMode = null
        zalnoLorActionModeCallback.setFragment(null)
        clearSelection()
        allSelected = false
        // After a deletion the caller removes rows itself, so a full rebind is skipped.
        if (!itemHasBeenDeleted)
            adapter.notifyDataSetChanged()
        else (parentFragment as PersonalFragment).resetBookmarksMode()
        updateEmptyState()
        (activity as MainActivity).setDrawerLocked(false)
        (parentFragment as PersonalFragment).setPagingEnabled(true)
    }
    /**
     * Selection mode is defined only by a non-null actionMode.
     */
    fun isInSelectionMode() = (actionMode != null)

    private fun clearSelection() {
        // Replaces the array instead of clearing it, so no old keys carry over.
        selectedItems = SparseBooleanArray()
    }

    // item change payload: 2 marks an item as selected, 3 as deselected
    private fun toggleSelection(position: Int) {
        Timber.d("toggleSelection position=$position")
        // Missing keys read as false, so the first tap on a row selects it.
        if (selectedItems[position, false].not()) {
            selectedItems.put(position, true)
            adapter.notifyItemChanged(position, 2)
        } else {
            selectedItems.delete(position)
            adapter.notifyItemChanged(position, 3)
        }

        // The first selection, for example from onIssueSelected, starts the action mode with a
        // count of 1.
        if (actionMode == null) {
            enterSelectionMode(selectedItems.size())
        } else {
            zalnoLorActionModeCallback.setSelectedCount(selectedItems.size())
        }
    }

    override fun hideRefreshing() {
        if (binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = false
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun showLocalIssues(shelfIssues: List<IssueResponse>) {
        // The adapter is fully rebound and then the no-content view is updated for an empty list.
        adapter.setIssues(shelfIssues)
        adapter.notifyDataSetChanged()
        updateEmptyState()
    }

    override fun onIssueClicked(position: Int, issueResponse: IssueResponse) {
        // While selecting, a tap toggles the row instead of opening the issue.
        if (isInSelectionMode()) {
            toggleSelection(position);
        } else {
            onIssueClick(issueResponse, false)
        }
    }

    override fun onIssueSelected(position: Int, issueResponse: IssueResponse) {
        toggleSelection(position)
    }

    fun isSelected(position: Int) = selectedItems[position, false]

    override fun onIssueInfoRequested(issueResponse: IssueResponse) {
        // The issue is posted on the bus before the debug screen starts, which receives only its
        // id and readable flag.
        rxIssueResponseBus.post(issueResponse)
        DebugInfoScreenActivity.launcher.start(requireActivity(), issueResponse.issueId, issueResponse.isReadable, false)
    }

    override fun showMaintenanceDialog() {
    }

    companion object {

        fun newInstance() = ZalnoLorFragment()
    }
}
