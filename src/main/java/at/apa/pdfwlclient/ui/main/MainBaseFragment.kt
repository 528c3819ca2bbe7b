/*
 * Serves as the shared base for main-screen fragments that act as the presenter's HomeView,
 * opening issues from taps, deep links, pushes and URL or RSS actions. Requests that still need a
 * backend lookup go through the presenter's loadIssueFromBackend, while known issue ids go
 * straight to IssueOpenManager2. When opening reports an invalid subscription, the callback builds
 * an auth-view call. That call runs at once, or is parked in savedOutviewCall while the hosting
 * activity reports an OAuth2 logout, and runPendingOutviewCall runs it later. The presenter is
 * attached in onViewCreated and detached in onDestroyView, which also drops any parked call. The
 * class also shows the maintenance sheet, the offline sheet, snackbars and the sub-mutations
 * dialog.
 */
package at.apa.pdfwlclient.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import at.apa.pdfwlclient.data.model.DeepLink
import at.apa.pdfwlclient.data.model.Push
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.remote.RetrofitException
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.dialog.offline.OfflineInfoBottomSheetFragment
import at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet.UserGuidanceBottomSheetFragment
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.ui.main.submutationsdialog.SubmutationsDialog
import at.apa.pdfwlclient.whitelabel.R
import app.datamanager.AuthFlowLauncher
import app.audio.bus.IssueResponseBus
import userguidance.UserGuidanceType
import issue.open.AboErrorWrapper
import issue.open.IssueOpenActivityHandler
import issue.open.IssueOpenManager2
import issue.open.IssueOpenMetaData
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.callback2.HomeView
import app.callback2.MainPresenter2
import app.config.PreferencesHelper
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperVoucherCode
import app.util.DateUtil
import app.util.logVerbose
import app.util.makeDialogSnackbar
import app.util.makeFragmentSnackbar
import timber.log.Timber

/**
 * Subclasses supply dialogTag, which is used as the tag for the maintenance and offline sheets and
 * is passed to the auth view.
 */
abstract class MainBaseFragment : BaseFragment(), HomeView {
    @Inject lateinit var mainBaseFragmentPresenter: MainPresenter2
    @Inject lateinit var issueOpenManager: IssueOpenManager2
    @Inject lateinit var rxIssueResponseBus: IssueResponseBus
    @Inject lateinit var preferencesHelper: PreferencesHelper
    @Inject lateinit var statsManager: StatsManager
    @Inject lateinit var authViewManager: AuthFlowLauncher
    @Inject lateinit var dateUtil: DateUtil
    @Inject lateinit var issueOpenActivityHandler: IssueOpenActivityHandler
    /**
     * Parked auth-view opening, set by both invalid-subscription callbacks and cleared by
     * runPendingOutviewCall and onDestroyView; a newer result replaces any older one, including
     * with null when no deferral is needed.
     */
    private var savedOutviewCall: Runnable? = null
    /**
     * Created on first use and kept, so repeated maintenance events reuse the same sheet instance
     * and can dismiss it later.
     */
    private var maintenanceDialog: UserGuidanceBottomSheetFragment? = null
    abstract val dialogTag: String

    /**
     * When condition is true, block is wrapped in a Runnable and returned without running;
     * otherwise block runs now and null is returned. Example: with no logout in progress the auth
     * view opens immediately and savedOutviewCall becomes null.
     */
    private fun createDeferredAction(
        condition: Boolean,
        block: () -> Unit,
    ): Runnable? {
        return if (condition) {
            Runnable {
                Timber.v("handleInvalidAboException(): There is still an ongoing OAuth2 session logout. Waiting until onActivityResult is called.")
                block()
            }
        } else {
            block()
            null
        }
    }

    /**
     * Returns false for any host that is not a BaseActivity; requireActivity throws if the
     * fragment is not attached.
     */
    private fun isOAuth2LogoutInProgress(): Boolean {
        if (requireActivity() is BaseActivity) {
            return (requireActivity() as BaseActivity).isLogoutInProgress()
        }
        return false
    }

    // region open issue
    private val activityResultForIssueOpening: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        object : ActivityResultCallback<ActivityResult> {
            // The launcher is created during construction because the ActivityResult API requires
            // registration before the fragment reaches STARTED.
            override fun onActivityResult(result: ActivityResult) {
                Timber.i("onActivityResult (activityResultForIssueOpening) in ${javaClass.simpleName}/${javaClass.superclass.simpleName} : ${result.resultCode}, ${result.data}")
                // The handler runs in lifecycleScope, so it is cancelled if the fragment's
                // lifecycle is destroyed before it finishes.
                lifecycleScope.launch {
                    issueOpenActivityHandler.handleActivityResultForIssueOpening(result)
                }
            }
        }
    )

    private val activityResultForVoucherOnlyAuthView: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        object : ActivityResultCallback<ActivityResult> {
            // The voucher-only auth view's result is only logged; nothing else reacts to it here.
            override fun onActivityResult(result: ActivityResult) {
                Timber.i("onActivityResult (activityResultForVoucherOnlyAuthView) in ${javaClass.simpleName}/${javaClass.superclass.simpleName} : ${result.resultCode}, ${result.data}")
            }
        }
    )

    /**
     * The HomeView message callback is deliberately a no-op; snackbars go through showSnackbarText
     * instead.
     */
    override fun showMessage(message: String) {
        // Messages are not shown by this fragment.
    }

    /**
     * The response is delivered only through the bus post, not as a sheet argument (the sheet's
     * issue argument is null). A null response skips the post, but the sheet still opens with the
     * page, news item and position.
     */
    override fun openIssue(
        issueResponse: IssueResponse?,
        pageId: String?,
        newsItemId: String?,
        pagePosition: Int,
    ) {
        if (issueResponse != null) {
            rxIssueResponseBus.post(issueResponse)
        }
        IssueBottomSheetFragment
            .newInstance(IssueBottomSheetFragment.IssueBottomSheetCaller.OTHER, null, pageId, newsItemId, pagePosition)
            .showSheet(childFragmentManager)
    }

    /**
     * A null model is ignored; otherwise it takes the same path as a plain tap without the
     * sub-mutation check.
     */
    open fun openIssue(issueModel: IssueResponse?) {
        issueModel?.let { openIssueWithIssueResponse(it) }
    }

    /**
     * Nothing is resolved locally; ids, mutation shortcut and date are handed unchanged to the
     * presenter's backend load.
     */
    fun openIssueFromUrlActionOrRss(
        issueId: String?,
        pageId: String?,
        newsItemId: String?,
        mutationShortCut: String?,
        date: String?,
        pagePosition: Int,
    ) {
        Timber.v("openIssueFromUrlActionOrRssFeed -> issueId=$issueId, pageId=$pageId, newsItemId=$newsItemId, mutationShortCut=$mutationShortCut, date=$date")
        lifecycleScope.launch {
            mainBaseFragmentPresenter.loadIssueFromBackend(
                issueId,
                pageId,
                newsItemId,
                mutationShortCut,
                date,
                pagePosition
            )
        }
    }

    /**
     * A null issueId does nothing. Unlike openIssueWithIssueResponse, this path passes newsItemId,
     * pageId and pagePosition in the metadata and forwards newsItemId to the auth view.
     */
    open fun openIssueWithParameters(
        issueId: String?,
        pageId: String?,
        newsItemId: String?,
        pagePosition: Int,
    ) {
        Timber.v("openIssue ->  openIssueWithParameters issueId=$issueId, pageId=$pageId")
        if (issueId != null) {
            lifecycleScope.launch {
                issueOpenManager.openIssue2(
                    issueId,
                    IssueOpenMetaData(
                        isBackgroundDownload = false,
                        newsItemId = newsItemId,
                        pageId = pageId,
                        pagePosition = pagePosition,
                    ),
                    issueOpenActivityHandler
                ) { invalidAboIssueResponse, aboErrorWrapper, showAutomaticOauth2Logout ->
                    if (invalidAboIssueResponse == null || aboErrorWrapper == null) return@openIssue2
                    // The callback proceeds only when both the invalid response and the error
                    // wrapper are present; otherwise opening is treated as handled.
                    Timber.w("handleInvalidAboException in MainBaseFragment with issueId=${invalidAboIssueResponse.issueId}")
                    // It may happen that the handling of invalid Abo gets
                    // delayed, if there is still an ongoing OAuth2 session
                    // logout that should be finished before the authview is opened.
                    savedOutviewCall =
                        createDeferredAction(isOAuth2LogoutInProgress()) {
                            authViewManager.openAuthViewForIssue2(
                                this@MainBaseFragment,
                                activityResultForIssueOpening,
                                dialogTag,
                                invalidAboIssueResponse.issueId,
                                invalidAboIssueResponse.mutation.name,
                                invalidAboIssueResponse.mutation.shortcut,
                                newsItemId,
                                dateUtil.formatIsoDate(invalidAboIssueResponse.issueDate),
                                invalidAboIssueResponse.firstPageThumbUrl,
                                if (showAutomaticOauth2Logout) {
                                    // On an automatic OAuth2 logout, kind and code are kept but
                                    // the message is replaced with the localized logout text.
                                    AboErrorWrapper(
                                        aboErrorWrapper.kind,
                                        aboErrorWrapper.code,
                                        requireActivity().getString(R.string.message_automatic_oauth2_logout)
                                    )
                                } else {
                                    aboErrorWrapper
                                }
                            )
                        }
                }
            }
        }
    }

    /**
     * Opens with default metadata and always passes a null news item to the auth view; otherwise
     * the deferral logic matches openIssueWithParameters.
     */
    private fun openIssueWithIssueResponse(issueResponse: IssueResponse) {
        lifecycleScope.launch {
            issueOpenManager.openIssue2(
                issueResponse.issueId,
                IssueOpenMetaData(),
                issueOpenActivityHandler
            ) { invalidAboIssueResponse, aboErrorWrapper, showAutomaticOauth2Logout ->
                if (invalidAboIssueResponse == null || aboErrorWrapper == null) return@openIssue2
                // Logs at verbose level here, whereas the parameter path logs the same event as a
                // warning.
                Timber.v("handleInvalidAboException in MainBaseFragment with issueId=${invalidAboIssueResponse.issueId}")
                // It may happen that the handling of invalid Abo gets
                // delayed, if there is still an ongoing OAuth2 session
                // logout that should be finished before the authview is opened.
                savedOutviewCall =
                    createDeferredAction(isOAuth2LogoutInProgress()) {
                        authViewManager.openAuthViewForIssue2(
                            this@MainBaseFragment,
                            activityResultForIssueOpening,
                            dialogTag,
                            invalidAboIssueResponse.issueId,
                            invalidAboIssueResponse.mutation.name,
                            invalidAboIssueResponse.mutation.shortcut,
                            null,
                            dateUtil.formatIsoDate(invalidAboIssueResponse.issueDate),
                            invalidAboIssueResponse.firstPageThumbUrl,
                            if (showAutomaticOauth2Logout) {
                                AboErrorWrapper(
                                    aboErrorWrapper.kind,
                                    aboErrorWrapper.code,
                                    requireActivity().getString(R.string.message_automatic_oauth2_logout)
                                )
                            } else {
                                aboErrorWrapper
                            }
                        )
                    }
            }
        }
    }

    /**
     * The parked call runs and is cleared only while the activity still reports a logout in
     * progress; otherwise it stays parked.
     */
    fun runPendingOutviewCall() {
        if (isOAuth2LogoutInProgress()) {
            Timber.v("onActivityResult(): OAuth2 session logout finished - proceeding with auth view opening")
            // run() returns Unit, so the elvis branch logs only when nothing was parked.
            savedOutviewCall?.run() ?: Timber.w("onActivityResult(): savedOutviewCall is null")
            savedOutviewCall = null
        }
    }

    open fun onBottomNavigationTabClicked() {
        Timber.i("## onBottomNavigationTabClicked $debugName")
    }
    // endregion

    // region deeplink handling
    fun handleDeepLink(deepLink: DeepLink) {
        Timber.v("deeplink -> onDeepLink=$deepLink")

        // Only the three listed actions are handled; any other action value is just logged.
        when (deepLink.action) {
            "openIssue" -> {
                // The stats event gets an empty id when the deep link has no issueId.
                statsManager.logEvent(
                    StatsEvent(
                        StatsEventType.DeeplinkUserClickedOnIssueDeeplink,
                        deepLink.issueId ?: "",
                        leftPageId = deepLink.pageId,
                        articleId = deepLink.newsItemId
                    )
                )
                // A missing pagePosition is passed as -1.
                lifecycleScope.launch {
                    mainBaseFragmentPresenter.loadIssueFromBackend(
                        deepLink.issueId,
                        deepLink.pageId,
                        deepLink.newsItemId,
                        deepLink.mutation,
                        deepLink.date,
                        deepLink.pagePosition ?: -1
                    )
                }
            }
            "redeem" -> {
                // A null or empty voucher token skips both the stats event and the auth view.
                deepLink.voucherToken?.let { voucherToken ->
                    if (voucherToken.isNotEmpty()) {
                        statsManager.logEvent(
                            StatsWrapperVoucherCode(
                                StatsEventType.DeeplinkUserClickedOnVoucherDeeplink,
                                voucherToken
                            )
                        )
                        // Open voucher code in auth view
                        authViewManager.openVoucherOnlyAuthView(
                            requireActivity(),
                            activityResultForVoucherOnlyAuthView,
                            voucherToken
                        )
                    }
                }
            }
            "openShelf" -> {
                // Without a shelf key the deep link does nothing.
                deepLink.shelfKey?.let { key ->
                    lifecycleScope.launch {
                        mainBaseFragmentPresenter.openDashboardWidget(requireActivity(), key)
                    }
                }
            }
            else -> Timber.w("deeplink -> onDeepLink: no valid action")
        }
    }

    fun onIssuePush(push: Push) {
        Timber.v("Push -> onIssuePush=$push")
        lifecycleScope.launch {
            // Pushes carry no page or news item, so both are sent as null.
            mainBaseFragmentPresenter.loadIssueFromBackend(
                push.issueId, null, null, push.mutationShortCut, push.issueDate, push.pagePosition
            )
        }
    }

    /**
     * handleIssueClick and openIssue(IssueResponse, Boolean) are aliases that only delegate to
     * onIssueClick.
     */
    fun handleIssueClick(issueModel: IssueResponse, enableSubMutationDialog: Boolean) =
        onIssueClick(issueModel, enableSubMutationDialog)

    fun openIssue(issueModel: IssueResponse, enableSubMutationDialog: Boolean) =
        onIssueClick(issueModel, enableSubMutationDialog)

    fun onIssueClick(
        issueModel: IssueResponse,
        enableSubMutationDialog: Boolean,
    ) {
        statsManager.logEventWithIssueResponse(
            statsEvent = StatsEventType.IssueSelectedByUser,
            issueResponse = issueModel
        )
        // The sub-mutation flow is used only when it is enabled, the issue has sub-issues and the
        // issue itself is not readable; in every other case the issue opens directly.
        if (enableSubMutationDialog && issueModel.hasSubIssues && issueModel.isReadable.not()) {
            // The presenter is reattached if it was detached, for example after onDestroyView,
            // before sub-issues are requested.
            if (mainBaseFragmentPresenter.isViewAttached.not()) {
                mainBaseFragmentPresenter.attachView(this)
            }
            lifecycleScope.launch {
                mainBaseFragmentPresenter.loadSubIssues(issueModel)
            }
        } else {
            openIssueWithIssueResponse(issueModel)
        }
        Timber.i("onIssueClick issueModel-id: ${issueModel.issueId}")
        Timber.logVerbose("onIssueClick issueModel: $issueModel")
    }

    // endregion

    // region maintenance
    override fun onMaintenanceEvent(
        activeMaintenance: Boolean,
        refreshLayoutsAfterBecomingActive: Boolean,
    ) {
        // Shown and active leads to the dialog. Shown and inactive hides maintenance only when a
        // refresh was requested and the device is connected. When the fragment is not shown,
        // nothing happens beyond the base handling.
        super.onMaintenanceEvent(activeMaintenance, refreshLayoutsAfterBecomingActive)
        if (activeMaintenance && isShown) {
            Timber.i("## onMaintenanceEvent active and isShown $debugName")
            showMaintenanceDialog()
        } else if (activeMaintenance.not() && isShown) {
            if (refreshLayoutsAfterBecomingActive && isConnected) {
                onMaintenanceHidden()
                maintenanceDialog?.dismiss()
            }
        }
    }

    /**
     * Empty hooks for subclasses to override.
     */
    open fun onMaintenanceInactive() {}

    open fun onRxMessage(message: String) {}

    /**
     * Called when maintenance has ended while the fragment is shown and connected.
     */
    open fun onMaintenanceHidden() {
    }

    open fun showMaintenanceDialog() {
        // The sheet appears only when an emergency maintenance URL is configured.
        if (preferencesHelper.maintenanceEmergencyUrl.isNotEmpty()) {
            Timber.i("## MAINTENANCE - showMaintenanceDialog ${javaClass.simpleName}, ${javaClass.superclass.simpleName}")
            // The lazy creation keeps one sheet per fragment, and showOnce with dialogTag is used
            // for display.
            if (maintenanceDialog == null) {
                maintenanceDialog = UserGuidanceBottomSheetFragment.newInstance(
                    UserGuidanceType.USERGUIDANCE_MAINTENANCE,
                    0,
                    0L,
                )
            }
            // Skipped when the fragment has no activity.
            activity?.let {
                maintenanceDialog?.showOnce(it.supportFragmentManager, dialogTag)
            }
        }
    }

    override fun showApiError(error: RetrofitException) {
        // Only network failures caused by an unresolved host open the offline sheet; all other API
        // errors are ignored here.
        if (error?.kind == RetrofitException.RetrofitErrorKind.NETWORK && error?.cause is UnknownHostException) {
            OfflineInfoBottomSheetFragment.createFragment().showOnce(parentFragmentManager, dialogTag)
        }
    }

    override fun showSnackbarText(message: String) {
        // The snackbar is attached to the sub-mutations dialog while it is visible, so it appears
        // above the dialog rather than behind it.
        val dialog = childFragmentManager.findFragmentByTag("SubmutationsDialog")
        if (dialog != null && dialog.isVisible) {
            Timber.i("## showSnackbar SubmutationsDialog is visible!")
            (dialog as DialogFragment).makeDialogSnackbar(message).show()
        } else {
            makeFragmentSnackbar(message).show()

        }
    }
    // endregion

    override fun onShowFragment() {
        super.onShowFragment()
        // The maintenance check repeats every time the fragment becomes shown, so a fragment that
        // was hidden during a maintenance event still gets the sheet.
        showMaintenanceDialog()
    }

    override fun showIssueGroup(issueResponseList: List<IssueResponse>, mainSubIssue: IssueResponse?) {
        // The fixed tag guards against stacking a second dialog when results arrive twice.
        if (childFragmentManager.findFragmentByTag("SubmutationsDialog") != null) {
            Timber.w("onGetSubIssues-> initDialogFragment: SubmutationsDialog already added, do not open second dialog.")
            return
        }

        SubmutationsDialog
            .newInstance(issueResponseList, mainSubIssue)
            .show(
                childFragmentManager, "SubmutationsDialog"
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the presenter and dropping the parked call keeps either from reaching this
        // fragment after its view is gone.
        mainBaseFragmentPresenter.detachView()
        savedOutviewCall = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before subscribing to messages.
        mainBaseFragmentPresenter.attachView(this)
        mainBaseFragmentPresenter.subscribeMessages()
    }
}
