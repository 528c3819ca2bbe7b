/*
 * Runs the dashboard screen. It inflates a swipe-to-refresh layout and attaches both the injected
 * podcast presenter and the inherited base presenter once the view exists; the podcast presenter
 * is detached and the binding dropped when the view is destroyed. A pull to refresh, a region
 * change, the maintenance screen being hidden, or showing the tab after more than 15 minutes all
 * reload content by sending string messages on the refresh bus. Presenter and issue-list callbacks
 * start other activities or forward to MainActivity. A paid-content click stored through
 * storeAuthResult is replayed once the login activity returns with a login token saved.
 */
package at.apa.pdfwlclient.ui.main.dashboard

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.audio.bus.RefreshDashboardBus
import app.callback2.HomeView
import app.callback2.MainNavigator
import app.config.AppConfig
import app.dashboard.AudioPodcastPresenter
import app.dashboard.ClickedWidgetWithPaidContentType
import app.datamanager.DataManager
import issue.open.IssueOpenMetaData
import app.issues.adapter.IssueItemListener
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.ui.binding.FragmentDashboardBinding
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.ui.debuginfoscreen.DebugInfoScreenActivity
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import at.apa.pdfwlclient.ui.regions.RegionsActivity
import at.apa.pdfwlclient.ui.search.SearchActivity
import at.apa.pdfwlclient.whitelabel.R
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Serves as the view for both presenters, the navigator for dashboard widgets and the listener for
 * issue items, so each of these callbacks ends up in this class.
 */
class DashboardFragment : MainBaseFragment(), HomeView, MainNavigator, IssueItemListener {

    @Inject
    lateinit var dashboardPresenter: AudioPodcastPresenter

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var rxRefreshDashboardWidgetBus: RefreshDashboardBus

    @Inject
    lateinit var assetsHelper: AppConfig

    private var _binding: FragmentDashboardBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because of the non-null assertion on a null backing field.
     */
    private val binding: FragmentDashboardBinding get() = _binding!!

    private val presenter
        get() = mainBaseFragmentPresenter
    /**
     * Holds the widget and paid-content type to reopen after login; it is set only through
     * storeAuthResult or setAuthResult.
     */
    private var authResult: ClickedWidgetWithPaidContentType? = null

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created. The result code is not checked: whether a login token is now
     * stored decides if the pending paid content is reopened.
     */
    val loginLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        Timber.i("onActivityResult (activityResultForLoginOnlyAuthView) in MAIN_DASHBOARD: resultCode=${result.resultCode}, resultData: ${result.data}")
        if (preferencesHelper.loginToken().isNotEmpty()) {
            authResult?.let { authResults -> authResults.clickedWidget.openPaidContent(authResults.paidContentType) }
        }
    }
    /**
     * Handed to authViewManager.handleDeepLink in openUri; its callback only logs the result.
     */
    private val urlActionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                Timber.i("onActivityResult (activityResultForAuthViewFromUrlAction) in ${javaClass.simpleName}: resultCode=${result.resultCode}, resultData=${result.data}")
            }
        })

    fun setAuthResult(result: ClickedWidgetWithPaidContentType?) = storeAuthResult(result)

    fun storeAuthResult(result: ClickedWidgetWithPaidContentType?) {
        authResult = result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any injected field is read, since onViewCreated and onPrepareOptionsMenu
        // use them.
        fragmentComponent.inject(this)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes any items already in the menu, so only the dashboard menu is shown.
        menu.clear()
        inflater.inflate(R.menu.menu_dashboard, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentDashboardBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Mirrors the attachView in onViewCreated; the base presenter is left attached.
        dashboardPresenter.detachView()
        // Dropping the binding releases the destroyed view hierarchy.
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_regions) {
            RegionsActivity.start(requireActivity())
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val regionsMenu = menu.findItem(R.id.menu_regions)
        // The regions item is shown only when the app config enables the dashboard region button.
        viewUtil.setMenuItemVisible(regionsMenu, assetsHelper.isDashboardShowsRegionButton)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dashboardPresenter.attachView(this)

        // The base presenter can still be attached from an earlier view, for example after the
        // detach and attach in onConfigurationChanged, so it is attached only when it is not
        // already.
        if (!presenter.isViewAttached) {
            presenter.attachView(this)
        }

        initSwipeRefresh()
    }

    private fun initSwipeRefresh() {
        binding.swipeToRefresh.setOnRefreshListener { onRefreshTriggered() }
    }

    private fun onRefreshTriggered() {
        // When offline, nothing is reloaded and the spinner is simply stopped; the maintenance
        // dialog is shown in both cases.
        if (isConnected) {
            // Reloads the issue widget first, then asks the remaining widgets to reload. Unlike a
            // region change, this path also sends the action-widget message.
            reloadIssuesInDashboard()

            rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_WEBWVIEW_WIDGET")
            rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_ACTION_WIDGET")
            rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_RSS_WIDGET")
            rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_PODCAST_WIDGET")
            rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_TOP_ARTICLES_WIDGET")
            rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_VIDEOCAST_WIDGET")
        } else {
            binding.swipeToRefresh.isRefreshing = false
        }
        showMaintenanceDialog()
    }

    companion object {
        /**
         * Both factories produce a fragment with an empty arguments bundle.
         */
        fun newInstance(): DashboardFragment = createInstance()

        fun createInstance(): DashboardFragment {
            val args = Bundle()
            val fragment = DashboardFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun reloadIssuesInDashboard() {
        Timber.d("## reloadIssuesInDashboard")

        rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_ISSUE_WIDGET")

        // The spinner is stopped as soon as the message is sent, not when the widgets finish
        // loading.
        if (binding.swipeToRefresh.isRefreshing) {
            binding.swipeToRefresh.isRefreshing = false
        }
    }

    override fun openSearch(searchTerm: String) {
        SearchActivity.start(requireActivity(), searchTerm, null, null)
    }

    override val dialogTag: String
        get() = "MAIN_DASHBOARD"

    override fun openChannelAnchor(channelId: String?, anchor: String?) {
        (activity as MainActivity?)?.openChannelWithAnchor(channelId, anchor)
    }

    override fun openFenlaTro(fenlaTroRowConfigId: Int, title: String?, openWithDashboardConfig: Boolean) {
        FenlaTroActivity.start(requireActivity(), fenlaTroRowConfigId, title, openWithDashboardConfig, false)
    }

    override fun showMessage(message: String) {
        // Only the region-change message is handled; any other message is ignored.
        when (message) {
            "MESSAGE_REGIONCHANGED" -> {
                Timber.d("Region change -> refresh")
                // Reloads issues and five widgets; the action widget is not among them.
                reloadIssuesInDashboard()

                //widget refresh
                rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_WEBWVIEW_WIDGET")
                rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_RSS_WIDGET")
                rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_PODCAST_WIDGET")
                rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_TOP_ARTICLES_WIDGET")
                rxRefreshDashboardWidgetBus.send("MESSAGE_RELOAD_DASHBOARD_VIDEOCAST_WIDGET")
            }
        }
    }

    override fun onMaintenanceHidden() {
        reloadIssuesInDashboard()
    }

    override fun showContent() {
    }

    override fun showError(errorMessage: String) {
        // An empty error text shows no snackbar.
        if (!TextUtils.isEmpty(errorMessage)) {
            showSnackbarText(errorMessage)
        }
    }

    /**
     * A plain click and a long click (through onIssueSelected) both open the issue through
     * handleIssueClick with the same flag.
     */
    override fun onIssueClicked(position: Int, issueResponse: IssueResponse) = onIssueClick(position, issueResponse)

    override fun onIssueClick(position: Int, issueResponse: IssueResponse) {
        Timber.d("IssueViewHolder -> onIssueClick $position")
        handleIssueClick(issueResponse, true)
    }

    override fun onIssueSelected(position: Int, issueResponse: IssueResponse) = onIssueLongClick(position, issueResponse)

    override fun onIssueLongClick(position: Int, issueResponse: IssueResponse) {
        Timber.d("IssueViewHolder -> onIssueLongClick $position")
        handleIssueClick(issueResponse, true)
    }

    override fun onIssueInfoRequested(issueResponse: IssueResponse) = showDebugInfo(issueResponse)

    override fun showDebugInfo(issueResponse: IssueResponse) {
        // The issue is published on the bus before the debug screen is started with its id and
        // readable flag.
        rxIssueResponseBus.send(issueResponse)
        DebugInfoScreenActivity.start(requireActivity(), issueResponse.issueId, issueResponse.isReadable, true)
    }

    override fun showEmptyState() {
        (activity as MainActivity?)?.selectTab("MAIN_PERSONAL")
    }

    override val title: String?
        get() = getString(R.string.bottombar_menu_dashboard)

    override fun openIssuePage(issueId: String?, pageId: String?, newsItemId: String?, mutationShortCut: String?, date: String?, pagePosition: Int) {
        Timber.d("openIssue -> issueId=$issueId, pageId=$pageId, newsItemId=$newsItemId, mutationShortCut=$mutationShortCut, date=$date, pagePosition=$pagePosition")
        // Runs on the IO dispatcher because the local database is queried. A null id or an issue
        // that is not stored locally falls through to openIssueFromUrlActionOrRss with all the
        // original arguments.
        lifecycleScope.launch(Dispatchers.IO) {
            if (issueId != null && dataManager.issueModelDatabaseHelper.containsIssue(issueId)) {
                issueOpenManager.openIssue2(issueId, IssueOpenMetaData(newsItemId = newsItemId, pageId = pageId, pagePosition = pagePosition), issueOpenActivityHandler, null)
            } else {
                openIssueFromUrlActionOrRss(issueId, pageId, newsItemId, mutationShortCut, date, pagePosition)
            }
        }
    }

    /**
     * Deep links go through the auth view manager, using urlActionLauncher for any activity it
     * starts.
     */
    override fun openUri(uri: Uri) = authViewManager.handleDeepLink(requireActivity(), urlActionLauncher, uri)

    override fun showSuccess(successMessage: String) {
        showSnackbarText(successMessage)
    }

    @SuppressLint("CheckResult")
    override fun openPodcast(podcastUrl: String) {
        dashboardPresenter.loadPodcast(podcastUrl)
    }

    override fun openChannel(channelId: String?) {
        (activity as? MainActivity)?.openChannel(channelId, null)
    }

    override fun onShowFragment() {
        super.onShowFragment()
        binding.swipeToRefresh.visibility = View.VISIBLE
        // A dashboard stats event is tracked every time the tab is shown.
        statsManager.track(StatsEvent(StatsEventType.DashBoard))

        // Reload the dashboard when more than 15 minutes have passed since the stored time.
        val mLastStopTime = System.currentTimeMillis() - preferencesHelper.lastDashboardReloadTime()
        // 900000 ms is 15 minutes. With the last reload at time T, showing the tab at T+10 min
        // (600000) does nothing, while at T+20 min (1200000) the time is saved and issues reload
        // if online. The time is saved even when offline, so the next automatic try waits another
        // 15 minutes.
        if (mLastStopTime > 900000) {
            preferencesHelper.saveLastDashboardReloadTime(System.currentTimeMillis())
            Timber.d("Dashboard: 15 minutes passed, do call again")
            if (isConnected) {
                reloadIssuesInDashboard()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.i("onConfigurationChanged")

        // Only tablets rebuild the layout here; phones keep the current view.
        if (resources.getBoolean(R.bool.isTablet)) {
            //hide the swipe refresh layout temporary, to reflect the new tablet content visibility
            binding.swipeToRefresh.visibility = View.INVISIBLE
            val orientation = newConfig.orientation
            // Other orientation values, such as undefined, leave the view hidden and not rebuilt.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
                try {
                    //Detach the current dashboard fragment and attach again.
                    parentFragmentManager.beginTransaction().detach(this).commitNow()
                    parentFragmentManager.beginTransaction().attach(this).commitNow()
                } catch (e: Exception) {
                    // Any failure is printed and swallowed, not rethrown.
                    e.printStackTrace()
                }
            }
        }
    }
}
