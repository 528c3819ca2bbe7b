/*
 * Shows the user's bookmarks in a list and lets them open, multi-select and delete them in an
 * action mode. Bookmarks come either from a sync run through LorsaNixHelper or from local storage
 * loaded by the presenter. On resume and on pull-to-refresh, startSync picks one of these paths. A
 * sync result returns through onSyncFinished or onSyncFailed, which also unregister the fragment
 * as sync callback, while local loads return through showBookmarks or showEmptyState. Selection
 * lives in selectedPositions, keyed by adapter position, and the adapter reads it through
 * isItemSelected. A non-null actionMode is what puts the screen into edit mode.
 */
package at.apa.pdfwlclient.ui.main.personal.bookmarks

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Rect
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
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio.bus.StringMessageBus
import app.bookmarks.BookmarksActionModeCallback
import app.bookmarks.BookmarksAdapter
import app.bookmarks.BookmarksCallback
import app.bookmarks.BookmarksPresenter
import app.bookmarks.BookmarksView
import app.lorsanix.LorsaNixHelper
import app.config.LoginHelper
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.ui.binding.BookmarksBinding
import app.util.makeFragmentSnackbarFromResource
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.Bookmark
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import at.apa.pdfwlclient.ui.main.personal.PersonalFragment
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.tabs.TabLayout
import issue.open.IssueOpenMetaData
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

class BookmarksFragment
    : MainBaseFragment(), BookmarksView, BookmarksCallback, LorsaNixHelper.SyncCallback {
    @Inject
    lateinit var bookmarksPresenter: BookmarksPresenter

    @Inject
    lateinit var bookmarksAdapter: BookmarksAdapter

    @Inject
    lateinit var bookmarksActionModeCallback: BookmarksActionModeCallback

    @Inject
    lateinit var lorsaNixHelper: LorsaNixHelper

    @Inject
    lateinit var tracker: LoginHelper

    @Inject
    lateinit var rxStringMessageBus: StringMessageBus

    private var binding: BookmarksBinding? = null

    // Adapter positions currently checked, true only; these positions stay valid only as long as
    // the adapter list is not replaced.
    private var selectedPositions = SparseBooleanArray()

    // Non-null exactly while the selection action mode is open; isInEditMode and the item
    // decoration's right offset depend on it.
    private var actionMode: ActionMode? = null

    // Tracks the select-all toggle only, not manual taps, and is reset in onViewCreated and
    // exitActionMode.
    private var allSelected = false

    private lateinit var tabLayout: TabLayout

    // Kept so setupRecyclerView can remove the previous decoration before adding a new one;
    // without that the offsets would stack on every re-setup.
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    private var isTablet = false

    override val dialogTag: String
        get() = "MAIN_BOOKMARKS"

    override val title: String
        get() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before any lateinit dependency is touched by the later lifecycle
        // callbacks.
        rootActivityComponent.inject(this)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(
            menu: Menu,
            inflater: MenuInflater
    ) {
        // Clears items contributed by other fragments so only the bookmarks menu shows.
        menu.clear()
        inflater.inflate(R.menu.menu_bookmarks, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Sync and the three test actions are shown only in debug builds or in developer mode;
        // otherwise all four are hidden.
        if (! APAWlApp.isDebugBuild() && ! preferencesHelper.isDeveloperMode()) {
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_sync), false)
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_test_getchangetime), false)
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_test_register), false)
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_test_unregister), false)
        } else {
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_sync), true)
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_test_getchangetime), true)
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_test_register), true)
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_test_unregister), true)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = BookmarksBinding.inflate(inflater, container, false)

        // The binding is non-null from here until onDestroyView, and the view callbacks below rely
        // on that.
        return binding!!.root
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching the view before subscribing lets presenter callbacks reach this fragment as
        // soon as bus events arrive.
        bookmarksPresenter.attachView(this)
        bookmarksPresenter.subscribeToBuses()
        isTablet = resources.getBoolean(R.bool.isTablet)

        // The tab bar belongs to the activity and is hidden while the action mode is open.
        tabLayout = requireActivity().findViewById<View>(R.id.tabLayout_personal) as TabLayout
        allSelected = false

        setupRecyclerView()
    }

    // Returns four values in the order top, default right, left, right. On tablets the three side
    // values are half the width left over beside the card width, which centers the cards; for
    // example, a screen 1200 wide with cards 800 wide gives 200 on each side. On phones all four
    // are the card padding.
    private fun calculateContentPadding(): IntArray {
        val screenWidth = viewUtil.getDisplaySize(requireActivity())[0]
        // The width of the bookmarks card view
        val tabletWidth = resources.getDimension(R.dimen
                .bookmarks_tablet_content_width).toInt()
        val cardViewPadding = resources.getDimension(R.dimen.cardview_padding).toInt()

        val padding = if (isTablet) {
            intArrayOf(
                cardViewPadding,
                (screenWidth - tabletWidth) / 2,
                (screenWidth - tabletWidth) / 2,
                (screenWidth - tabletWidth) / 2
            )
        } else {
            IntArray(4) { cardViewPadding }
        }
        Timber.d("calculateContentPadding: screenWidth=$screenWidth, tabletWidth=$tabletWidth, leftPadding=${padding[2]}, rightPadding=${padding[3]}")
        return padding
    }

    private fun setupRecyclerView() {
        binding!!.recyclerView.layoutManager =
                LinearLayoutManager(activity) as RecyclerView.LayoutManager?
        binding!!.recyclerView.setHasFixedSize(true)

        bookmarksAdapter.setCallback(this)
        binding!!.recyclerView.adapter = bookmarksAdapter
        itemDecoration?.let { binding!!.recyclerView.removeItemDecoration(it) }

        // rightPadding is a var because the decoration overwrites it on every offset query.
        var (topPadding, defaultRightPadding, leftPadding, rightPadding) = calculateContentPadding()

        itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val totalItemCount = state.itemCount
                val itemPosition = parent.getChildAdapterPosition(view)
                // In edit mode the right offset drops to 0, and it returns to the default when
                // edit mode ends; the full rebinds in startActionMode and exitActionMode make the
                // list re-query these offsets.
                rightPadding = if (isInEditMode) 0 else defaultRightPadding

                // add padding and 0 at the bottom if this is the first item
                if (itemPosition == 0) {
                    // Kotlin turns this indexed assignment into Rect.set(left, top, right,
                    // bottom). The first item gets the action bar height added to its top. A list
                    // with one item takes this branch, so it never gets the larger bottom.
                    outRect[leftPadding, topPadding + viewUtil.actionBarHeight, rightPadding] = 0
                } // set a larger bottom decoration if this is last item
                else if (itemPosition == totalItemCount - 1) {
                    // The last item's bottom is twice the top padding, for example 16 for a top
                    // padding of 8.
                    outRect[leftPadding, topPadding, rightPadding] = topPadding * 2
                } // set other items' bottom offset to 0
                else {
                    outRect[leftPadding, topPadding, rightPadding] = 0
                }
            }
        }

        binding!!.recyclerView.addItemDecoration(itemDecoration!!)

        // The end position of the refresh spinner is 128 dp in pixels, for example 256 px at
        // density 2.0.
        val swipeRefreshDecoder = (resources.displayMetrics.density * 2 * 64).toInt()
        binding!!.swipeRefresh.setProgressViewEndTarget(true, swipeRefreshDecoder)
        // A pull-to-refresh passes true, and the local-load fallback receives that flag.
        binding!!.swipeRefresh.setOnRefreshListener { startSync(true) }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this the binding is null, so showLoading2 and updateEmptyView, which check it, do
        // nothing for late callbacks.
        bookmarksPresenter.detachView()
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val i = item.itemId

        if (i == R.id.menu_edit_bookmarks) {
            // Opens edit mode with nothing selected, so the title shows a count of 0.
            startActionMode(0)
            return true
        } else if (i == R.id.menu_sync) {
            startSync(true)
            return true
        } else if (i == R.id.menu_test_getchangetime) {
            lifecycleScope.launch { lorsaNixHelper.getBookmarksChangeTime() }
            return true
        } else if (i == R.id.menu_test_register) {
            // Registering and unregistering happen only when a device id is stored; after a
            // successful registration a message is sent on the string bus.
            if (preferencesHelper.getBookmarkDeviceId().isNotEmpty()) {
                lifecycleScope.launch {
                    lorsaNixHelper.registerBookmarkDevice(
                        preferencesHelper.getBookmarkDeviceId()
                    ) { rxStringMessageBus.send("MESSAGE_SHOW_MESSAGE_BOOKMARKS_REGISTERED") }
                }
            }
            return true
        } else if (i == R.id.menu_test_unregister) {
            if (preferencesHelper.getBookmarkDeviceId().isNotEmpty()) {
                lifecycleScope.launch {
                    lorsaNixHelper.unRegisterBookmarkDevice(
                        preferencesHelper.getBookmarkDeviceId()
                    )
                }
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    // The whole list is replaced, which is why a full rebind is used; selectedPositions is not
    // adjusted here.
    @SuppressLint("NotifyDataSetChanged")
    override fun showBookmarks(bookmarkList: List<Bookmark>) {
        bookmarksAdapter.setBookmarks(bookmarkList)
        bookmarksAdapter.notifyDataSetChanged()
        updateEmptyView()
    }

    // The presenter reports no local bookmarks, and a sync is tried without the pull-to-refresh
    // flag.
    override fun showEmptyState() {
        startSync(false)
    }

    override fun onSyncNotStarted() = onLoadFinished()

    // Stops the refresh indicator and reloads the local bookmarks; onSyncNotStarted also lands
    // here.
    override fun onLoadFinished() {
        showLoading2()
        bookmarksPresenter.loadLocalBookmarks(false)
    }

    /**
     * Stops the pull-to-refresh indicator if it is running.
     */
    override fun showLoading2() {
        if (binding != null && binding!!.swipeRefresh.isRefreshing) {
            binding!!.swipeRefresh.isRefreshing = false
        }
    }

    // A readable bookmark opens its issue directly at the bookmarked news item. Otherwise the
    // issue is fetched from the backend, which needs a connection and ends in onIssueLoaded. A
    // null issueId does nothing on either path.
    override fun onBookmarkOpened(bookmark: Bookmark) {
        if (bookmark.isReadable) {
            val alltypemetaData =
                    IssueOpenMetaData(false, bookmark.newsItemId, null, null)
            bookmark.issueId?.let {
                lifecycleScope.launch {
                    issueOpenManager.openIssue2(
                        it, alltypemetaData, issueOpenActivityHandler, null
                    )
                }
            }
        } else {
            if (! this.isConnected) {
                makeFragmentSnackbarFromResource(this, R.string.bookmarks_offlineinfo_click).show()
            } else {
                bookmark.issueId?.let {
                    lifecycleScope.launch {
                        bookmarksPresenter.getIssueFromBackendById(it, bookmark)
                    }
                }
            }
        }
    }


    /**
     * An item has been clicked.
     *
     * @param position the position of the clicked item
     */
    override fun onItemClicked(position: Int) {
        toggleSelection(position)
    }

    override fun onItemSelected(position: Int) {
        toggleSelection(position)
    }

    override fun isItemSelected(position: Int): Boolean {
        return selectedPositions[position]
    }

    // Called with the fetched issue for a bookmark that was not readable; the response is
    // published on the issue bus before the bottom sheet for the bookmark's news item is opened.
    override fun onIssueLoaded(
            issueResponse: IssueResponse,
            bookmark: Bookmark
    ) {
        rxIssueResponseBus.send(issueResponse)
        val issueBottomSheetFragment = IssueBottomSheetFragment.newInstance(
            IssueBottomSheetFragment.IssueBottomSheetCaller.BOOKMARK,
            bookmark.newsItemName, null, bookmark.newsItemId, - 1
        )
        val fragmentManager = requireActivity().supportFragmentManager
        issueBottomSheetFragment.showIfNotShown(fragmentManager)
    }

    // The adapter marks the bookmarks of this issue as read.
    override fun refreshIssue(issueId: String) {
        bookmarksAdapter.markAsRead(issueId)
    }

    // Flips one position and rebinds only that row with payload 8 when selected and 9 when
    // deselected. The first tap outside edit mode opens the action mode with the new count. Later
    // taps only update the title, and deselecting the last item leaves the mode open with a count
    // of 0.
    private fun toggleSelection(position: Int) {
        Timber.d("toggleSelection position$position")
        if (! selectedPositions[position]) {
            selectedPositions.put(position, true)
            bookmarksAdapter.notifyItemChanged(position, 8)
        } else {
            selectedPositions.delete(position)
            bookmarksAdapter.notifyItemChanged(position, 9)
        }

        if (actionMode == null) {
            startActionMode(selectedPositions.size())
        } else {
            bookmarksActionModeCallback.updateSelectionTitle(selectedPositions.size())
        }
    }

    // Hides the personal tabs, opens the support action mode, rebinds every row so it shows its
    // edit state, and hands the callback this fragment. It expects the activity to be a
    // MainActivity and the parent to be a PersonalFragment, because both casts fail otherwise.
    @SuppressLint("NotifyDataSetChanged")
    private fun startActionMode(size: Int) {
        Timber.d("startActionMode size=$size")
        tabLayout.visibility = View.GONE
        actionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(
            bookmarksActionModeCallback
        )
        bookmarksAdapter.notifyDataSetChanged()
        bookmarksActionModeCallback.setFragment(this)
        bookmarksActionModeCallback.updateSelectionTitle(size)
        (activity as MainActivity).setDrawerLocked(true)
        (parentFragment as PersonalFragment).setPagingEnabled(false)
    }

    /**
     * Collects the selected bookmarks and asks for confirmation before deleting them.
     */
    fun deleteSelectedBookmarks() {
        Timber.d("deleteSelectedBookmarks")

        // Both collections are built before the dialog opens, because exitActionMode in the
        // confirm handler replaces selectedPositions. The flat list holds every selected
        // newsItemId for removal from the adapter. The map groups the ids by issue for the
        // presenter. For example, positions 0 and 2 in issue A and position 3 in issue B give {A:
        // [id0, id2], B: [id3]}.
        val bookmarksToDelete: MutableList<String> = ArrayList()
        val bookmarksToDeleteByIssue =
                HashMap<String, ArrayList<String>>()
        for (i in 0 until selectedPositions.size()) {
            val location = selectedPositions.keyAt(i)
            val issueId = bookmarksAdapter.getBookmark(location).issueId
            val newsItemId = bookmarksAdapter.getBookmark(location).newsItemId
            bookmarksToDelete.add(newsItemId)
            // A bookmark with a null issueId is removed from the adapter but is not passed to the
            // presenter.
            if (issueId != null) {
                if (! bookmarksToDeleteByIssue.containsKey(issueId)) {
                    val bookmarkIds =
                            arrayListOf<String>(newsItemId)
                    bookmarksToDeleteByIssue[issueId] = bookmarkIds
                } else {
                    bookmarksToDeleteByIssue[issueId]?.add(newsItemId)
                }
            }
        }
        val fragment = this
        val dialog = AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(getString(R.string.bookmarks_delete_dialog_text))
                .setPositiveButton(R.string.ok) { di: DialogInterface, i: Int ->
                    bookmarksPresenter.deleteBookmarks(
                        HashMap<String, List<String>>(bookmarksToDeleteByIssue)
                    )
                    di.dismiss()
                    // Exit without a full rebind, because removeBookmarks right after updates the
                    // adapter for the deleted ids.
                    fragment.exitActionMode(false)
                    bookmarksAdapter.removeBookmarks(bookmarksToDelete)
                    updateEmptyView()
                }
                .setNegativeButton(R.string.cancel) { di: DialogInterface, _: Int -> di.dismiss() }
                .create()
        dialog.show()
    }

    // Can be called when no action mode is open, as onHideFragment does. It still restores the
    // tabs, clears the selection, unlocks the drawer and re-enables paging.
    @SuppressLint("NotifyDataSetChanged")
    fun exitActionMode(refresh: Boolean) {
        Timber.d("setNullToActionMode")
        tabLayout.visibility = View.VISIBLE
        if (actionMode != null) {
            actionMode!!.finish()
            actionMode = null
        }
        bookmarksActionModeCallback.setFragment(null)
        clearSelection()
        allSelected = false
        if (refresh) {
            bookmarksAdapter.notifyDataSetChanged()
        }
        updateEmptyView()
        (activity as MainActivity).setDrawerLocked(false)
        (parentFragment as PersonalFragment).setPagingEnabled(true)
    }

    /**
     * toggle select all checkbox
     */
    fun toggleAllSelection() {
        Timber.d("toggleAllSelection")
        if (! allSelected) {
            allSelected = true
            clearSelection()
            for (i in 0 until bookmarksAdapter.itemCount) {
                selectedPositions.put(i, true)
            }
            bookmarksAdapter.notifyItemRangeChanged(
                0, bookmarksAdapter.itemCount, 8
            )
        } else {
            allSelected = false
            clearSelection()
            bookmarksAdapter.notifyItemRangeChanged(
                0, bookmarksAdapter.itemCount, 9
            )
        }

        bookmarksActionModeCallback.updateSelectionTitle(selectedPositions.size())
    }

    override val isInEditMode: Boolean
        get() = actionMode != null

    // A new array is assigned rather than clearing the old one, so the delete handler's lists,
    // built earlier, are not affected.
    private fun clearSelection() {
        selectedPositions = SparseBooleanArray()
    }

    override fun onResume() {
        super.onResume()
        // Every resume tries a sync, or falls back to a local load.
        startSync(false)
    }

    /**
     * @param pullToRefresh passed on to the local bookmark load when no sync is started
     */
    fun startSync(pullToRefresh: Boolean) {
        // A sync starts only when the device is online, sync is enabled, and both a sync user id
        // and a device id are stored. Any missing condition loads local bookmarks instead.
        if (this.isConnected && preferencesHelper.isLorsaNixEnabled()
            && preferencesHelper.getSyncUserId().isNotEmpty()
            && preferencesHelper.getBookmarkDeviceId().isNotEmpty()
        ) {
            // The callback is set before the sync starts so its result reaches this fragment, and
            // it is cleared again when the sync finishes or fails.
            lorsaNixHelper.setSyncCallback(this)
            lifecycleScope.launch { lorsaNixHelper.startLorsaNix() }
        } else {
            Timber.d("#Bookmark-Sync: no network available or sync not enabled")
            bookmarksPresenter.loadLocalBookmarks(pullToRefresh)
        }
    }

    override fun onBookmarksSynced(bookmarkList: List<Bookmark>) = onSyncFinished(bookmarkList)

    // An empty sync result keeps whatever the adapter already shows and only refreshes the empty
    // view; a non-empty result replaces the list.
    override fun onSyncFinished(bookmarkList: List<Bookmark>) {
        Timber.d("LorsaNix -> * onSyncFinished")
        lorsaNixHelper.setSyncCallback(null)
        hideLoading()
        showLoading2() // disable refresh indicator

        if (bookmarkList.isNotEmpty()) {
            showBookmarks(bookmarkList)
        } else {
            updateEmptyView()
        }
    }

    override fun onSyncError() = onSyncFailed()

    // On failure the current list stays as it is and a snackbar tells the user.
    override fun onSyncFailed() {
        showLoading2()
        lorsaNixHelper.setSyncCallback(null)
        makeFragmentSnackbarFromResource(
            this, R.string.bookmarks_sync_notification_failure
        ).show()
    }

    public override fun onShowFragment() {
        super.onShowFragment()
        Timber.i("## onShowFragment $dialogTag, $debugName")
        statsManager.logEvent(StatsEvent(StatsEventType.Bookmarks))
    }

    public override fun onHideFragment() {
        super.onHideFragment()
        // Leaving this page always ends edit mode, without a full rebind.
        exitActionMode(false)
        Timber.i("## onHideFragment  $dialogTag, $debugName")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.i("onConfigurationChanged")
        // Only the tablet padding depends on screen width, so only tablets rebuild the list setup
        // after rotation; setupRecyclerView swaps out the old decoration.
        if (isTablet) {
            setupRecyclerView()
        }
    }

    // Does nothing without a view; otherwise it shows the no-content layout exactly when the
    // adapter has no items.
    private fun updateEmptyView() {
        if (binding == null) return
        if (bookmarksAdapter.itemCount == 0) {
            viewUtil.showNoContent(
                "NOCONTENT_TYPE_BOOKMARK",
                binding!!.noContentLayout.nocontent
            )
            binding!!.noContentLayout.nocontent.visibility = View.VISIBLE
        } else {
            binding!!.noContentLayout.nocontent.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Dependencies are not passed here; they are injected in onCreate.
         */
        fun newInstance(): BookmarksFragment = createFragment()

        fun createFragment(): BookmarksFragment {
            return BookmarksFragment()
        }
    }
}
