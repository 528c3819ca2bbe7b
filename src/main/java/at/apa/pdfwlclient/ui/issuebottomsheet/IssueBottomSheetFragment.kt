/*
 * Shows a bottom sheet that offers to download and open the one issue arriving on the issue
 * response bus. newInstance packs the caller kind, article title, page id, news item id and page
 * position into the arguments; onCreate injects dependencies and reads them back; configureDialog
 * binds the views and subscribes to the bus. Each issue received is stored in issueResponse and
 * rendered. Tapping the download button or the listed issue calls openIssue, which runs the
 * opening in the activity's scope and starts the auth flow on error. Results of that flow return
 * through activityResultLauncher to issueOpenActivityHandler.
 */
package at.apa.pdfwlclient.ui.issuebottomsheet

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.ui.BaseBottomSheetDialogFragment
import at.apa.pdfwlclient.ui.debuginfoscreen.DebugInfoScreenActivity
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.IssueResponseBus
import app.config.AppConfig
import app.datamanager.AuthFlowLauncher
import app.datamanager.openAuthViewForIssue2
import app.issues.adapter.IssueItemAdapter
import app.issues.adapter.IssueItemListener
import app.issues.adapter.WidgetType
import app.stats.StatsEventType
import app.stats.StatsManager
import app.ui.binding.IssueBottomsheetBinding
import app.util.DateUtil
import app.util.DisposableUtils
import app.widgets.WidgetFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import issue.open.IssueOpenActivityHandler
import issue.open.IssueOpenManager2
import issue.open.IssueOpenMetaData
import javax.inject.Inject
import kotlinx.coroutines.launch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class IssueBottomSheetFragment : BaseBottomSheetDialogFragment(), IssueItemListener {

    @Inject
    lateinit var rxIssueResponseBus: IssueResponseBus

    @Inject
    lateinit var issueOpenManager: IssueOpenManager2

    @Inject
    lateinit var issueItemAdapterFactory: WidgetFactory

    @Inject
    lateinit var dateUtil: DateUtil

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var assetsHelper: AppConfig

    @Inject
    lateinit var authViewManager: AuthFlowLauncher

    @Inject
    lateinit var issueOpenActivityHandler: IssueOpenActivityHandler

    private var binding: IssueBottomsheetBinding? = null

    override val layoutResId: Int
        get() = R.layout.dialog_bottomsheet_issue

    /**
     * Non-null only once configureDialog has bound the view; reading it earlier throws a
     * NullPointerException.
     */
    private val requireBinding; get() = binding!!

    /**
     * Set in onCreate from the arguments, so configureDialog can rely on it when choosing the
     * intro text.
     */
    private lateinit var caller: IssueBottomSheetCaller

    /**
     * Built on first use, which happens after onCreate has injected the factory.
     */
    private val issueAdapter: IssueItemAdapter by lazy {
        issueItemAdapterFactory.create(WidgetType.ISSUE_BOTTOMSHEET)
    }

    /**
     * Set by showIfNotShown and cleared in onDestroyView, so one instance can be shown again only
     * after its view is gone.
     */
    private var isShown = false

    private var downloadSubscription: Disposable? = null
    /**
     * Latest issue from the bus; openIssue does nothing while it is null.
     */
    private var issueResponse: IssueResponse? = null

    private var articleTitle = ""
    private var pageId: String? = null
    private var newsItemId: String? = null
    /**
     * Stays 0 until onCreate, which stores -1 when the argument is absent.
     */
    private var pagePosition = 0

    companion object {

        private val TAG = IssueBottomSheetFragment::class.java.simpleName

        fun getTag() = TAG

        /**
         * The JvmName keeps this getter from clashing with getTag() in the JVM signature.
         */
        val tag: String
            @JvmName("tagValue") get() = TAG

        fun newInstance(
            caller: IssueBottomSheetCaller,
            articleTitle: String?,
            pageId: String?,
            newsItemId: String?,
            pagePosition: Int
        ): IssueBottomSheetFragment {
            val bottomSheetFragment = IssueBottomSheetFragment()

            val bundle = Bundle()

            // Enum values are Serializable, which lets the caller kind travel in the Bundle.
            bundle.putSerializable("BUNDLE_CALLER", caller)
            bundle.putString("BUNDLE_ARTICLETITLE", articleTitle)
            bundle.putString("BUNDLE_PAGE_ID", pageId)
            bundle.putString("BUNDLE_NEWSITEM_ID", newsItemId)
            bundle.putInt("BUNDLE_PAGE_POSITION", pagePosition)

            bottomSheetFragment.arguments = bundle

            return bottomSheetFragment
        }
    }

    /**
     * Sets up the list, buttons, intro text and the bus subscription; requires onCreate to have
     * run so caller and articleTitle are filled.
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun configureDialog(
        dialog: Dialog,
        view: View
    ) {
        Timber.i("## onDialogSetup ${IssueBottomSheetFragment::class.java.simpleName}")

        binding = IssueBottomsheetBinding.bind(view)
        val recyclerView: RecyclerView = requireBinding.recyclerView

        val layoutManager =
            LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = issueAdapter
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        // The sheet's parent view exists and has a height only once the dialog is shown, so the
        // peek height is set here.
        dialog.setOnShowListener {
            val bottomSheet =
                (view.parent as View).parent as CoordinatorLayout
            val bottomSheetBehaviour: BottomSheetBehavior<*> =
                BottomSheetBehavior.from(view.parent as View)
            // Show the sheet at its full height
            bottomSheetBehaviour.setPeekHeight((view.parent as View).height)
            bottomSheet.parent.requestLayout()
        }

        // Re-enabled on each setup because a tap disables it until the open attempt reports back.
        requireBinding.positiveButton.isEnabled = true
        requireBinding.positiveButton.setOnClickListener {
            // Taps before any issue has arrived are ignored and leave the button enabled.
            issueResponse?.let {
                requireBinding.positiveButton.isEnabled = false
                Timber.v("IssueOpen -> onIssueClick ${it.issueId} IssueBottomSheet-DownloadButton")
                openIssue()
            }
        }

        requireBinding.closeButton.setOnClickListener {
            this.dismiss()
        }

        // BOOKMARK and SEARCH texts embed the article title; OTHER uses a fixed text.
        requireBinding.issueText.text = when (caller) {
            IssueBottomSheetCaller.BOOKMARK -> getString(R.string.bottomsheet_issuedownload_text_bookmark, articleTitle)
            IssueBottomSheetCaller.SEARCH -> getString(R.string.bottomsheet_issuedownload_text_search, articleTitle)
            IssueBottomSheetCaller.OTHER -> getString(R.string.bottomsheet_issuedownload_text_other)
        }

        // Drops an earlier subscription so a repeated setup never leaves two subscribers writing
        // to the views.
        DisposableUtils.dispose(downloadSubscription)
        // Subscribed on the io scheduler and observed on the main thread, so the view updates
        // below run on the UI thread.
        downloadSubscription = rxIssueResponseBus.stream
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .unsubscribeOn(Schedulers.io())
            .subscribe { issueResponse ->
                Timber.v("getIssue via RxIssueResponseBus issue=${issueResponse.issueId}")

                this.issueResponse = issueResponse

                // An issue named "Daily" yields "Daily," then a line break and the formatted issue
                // date.
                requireBinding.issueTitle.text = "${issueResponse.issueName},\n${dateUtil.formatMpsDate(issueResponse.issueDate)}"
                requireBinding.issueTitle.visibility = if (assetsHelper.isShowMutationNameInsteadOfIssueDate) View.GONE else View.VISIBLE
                requireBinding.issueText.visibility = View.VISIBLE
                // The list always holds exactly the one issue received.
                issueAdapter.setIssues(mutableListOf(issueResponse))
                issueAdapter.notifyDataSetChanged()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come first so the injected fields exist before anything else uses them.
        fragmentComponent.inject(this)

        articleTitle = arguments?.getString("BUNDLE_ARTICLETITLE", "") ?: ""
        // Bundle.getString with a default returns "" both for a missing key and for a null passed
        // to newInstance.
        pageId = arguments?.getString("BUNDLE_PAGE_ID", "")
        newsItemId = arguments?.getString("BUNDLE_NEWSITEM_ID", "")
        pagePosition = arguments?.getInt("BUNDLE_PAGE_POSITION", -1) ?: -1
        // The cast throws if the caller argument is missing, so this fragment must be created
        // through newInstance.
        caller = arguments?.getSerializable("BUNDLE_CALLER") as IssueBottomSheetCaller
        Timber.v("## BottomSheet arguments: caller=${caller}, pageId=${pageId}, newsItemId=${newsItemId}, pagePosition=${pagePosition}")
    }

    /**
     * Stops bus updates from reaching views that no longer exist and lets the sheet be shown
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        DisposableUtils.dispose(downloadSubscription)
        issueAdapter.unregisterSubscriptions()

        isShown = false
    }

    /**
     * commitAllowingStateLoss avoids the IllegalStateException thrown after the host's state is
     * saved, at the cost that this add may be lost on restore.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    fun showSheet(fragmentManager: FragmentManager) = showIfNotShown(fragmentManager)

    /**
     * Guards only this instance; a second instance of the fragment is not checked.
     */
    fun showIfNotShown(
        fragmentManager: FragmentManager
    ) {
        Timber.i("## initDialogFragment ${IssueBottomSheetFragment::class.java.simpleName}")
        if (!isShown) {
            isShown = true
            this.show(fragmentManager, "IssueBottomSheetFragment_FLAG")
        } else {
            Timber.w("initDialogFragment: already added, do not open second bottomSheet...")
        }
    }

    override fun onIssueClicked(position: Int, issueResponse: IssueResponse) = onItemClick(position, issueResponse)

    override fun onItemClick(position: Int, issueResponse: IssueResponse) {
        onIssueSelected(position, issueResponse)
    }

    /**
     * Logs the selection, then opens the stored issue from the bus rather than the parameter; the
     * list only ever shows that same issue.
     */
    override fun onIssueSelected(position: Int, issueResponse: IssueResponse) {
        statsManager.logEventWithIssueResponse(StatsEventType.IssueSelectedByUser, issueResponse)
        openIssue()
    }

    override fun onIssueInfoRequested(issueResponse: IssueResponse) = openDebugInfo(issueResponse)

    override fun openDebugInfo(issueResponse: IssueResponse) {
        // Also re-delivers the issue to this fragment's own subscription, which renders it again.
        rxIssueResponseBus.send(issueResponse)
        DebugInfoScreenActivity.start(requireContext(), issueResponse.issueId, issueResponse.isReadable, true)
    }

    private fun openIssue() {

        val toOpenIssue = issueResponse ?: return

        // Marks a foreground open and passes on the article location read in onCreate.
        val issueOpenMetaData = IssueOpenMetaData(
            isBackgroundDownload = false,
            newsItemId,
            pageId,
            pagePosition
        )

        // Runs in the activity's scope: opening dismisses this sheet, which would cancel its own scope.
        requireActivity().lifecycleScope.launch {
            // The callback's trailing lambda handles failures reported by the open attempt.
            issueOpenManager.openIssue2(
                issueId = toOpenIssue.issueId,
                issueOpenMetaData = issueOpenMetaData,
                issueOpenActivityCallback = issueOpenActivityHandler,
            ) { issueResponse, errorWrapper, automaticLogout ->
                if (issueResponse == null || errorWrapper == null) return@openIssue2
                Timber.w("handleInvalidAboException in IssueBottomSheetFragment with issueId=%s", issueResponse.issueId)
                authViewManager.openAuthViewForIssue2(this@IssueBottomSheetFragment,
                    activityResultLauncher = activityResultLauncher,
                    callingFragmentId = TAG,
                    issueId = issueResponse.issueId,
                    mutation = issueResponse.mutation.name,
                    mutationShortcut = issueResponse.mutation.shortcut,
                    newsItemId = newsItemId,
                    coverDate =  dateUtil.formatIsoDate(issueResponse.issueDate),
                    thumbUrl = issueResponse.firstPageThumbUrl,
                    errorWrapper = if (!automaticLogout) errorWrapper else
                        errorWrapper.copy(
                            customerErrorMessage = requireActivity().getString(R.string.message_automatic_oauth2_logout)))
                // View changes must happen on the UI thread, so the button and dismissal are
                // posted there.
                requireActivity().runOnUiThread {
                    requireBinding.positiveButton.isEnabled = true
                    // With no subscription URL configured the sheet closes; otherwise it stays
                    // open with the button enabled for another try.
                    if (assetsHelper.urlAbo.isEmpty()) {
                        dismiss()
                    }
                }
            }
        }

    }

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment is created.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Timber.i("onActivityResult in ${IssueBottomSheetFragment::class.java.simpleName} (${result.resultCode},${result.data}")

        // handleActivityResultForIssueOpening is called from a coroutine, so it is launched in
        // this fragment's lifecycle scope.
        lifecycleScope.launch {
            issueOpenActivityHandler.handleActivityResultForIssueOpening(result)
        }
    }

    /**
     * Selects the intro text shown in configureDialog.
     */
    enum class IssueBottomSheetCaller {
        SEARCH, BOOKMARK, OTHER
    }

}
