/*
 * Lets the user pick one issue out of a group, shown as a horizontal shelf. newInstance puts the
 * sub-issue list and the group issue into the arguments. onCreate injects the helpers and reads
 * the arguments back, and onViewCreated hands the list to the adapter and wires up the buttons.
 * Every pick in the list, and the download-all button, goes through openIssue, which passes the
 * issue to the parent and then dismisses the dialog. The view binding lives from onCreateView to
 * onDestroyView, and the adapter's subscriptions are released together with it.
 */
package at.apa.pdfwlclient.ui.main.submutationsdialog

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.config.AppConfig
import app.di3.DialogFragmentProvider
import app.issues.adapter.IssueItemAdapter
import app.issues.adapter.IssueItemListener
import app.issues.adapter.WidgetType
import app.ui.binding.DialogSubmutationBinding
import app.util.DateUtil
import app.widgets.WidgetFactory
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import javax.inject.Inject
import timber.log.Timber

/**
 * Shows the sub-issues of an issue group in a horizontal shelf. It is shown in the child fragment
 * manager of a MainBaseFragment, which opens the chosen issue; "download all" opens the group issue
 * itself.
 */
class SubmutationsDialog : DialogFragment(), IssueItemListener {

    /**
     * Builds the list adapter, set up for this dialog by WidgetType.SUBMUTATION_DIALOG.
     */
    @Inject
    lateinit var issueItemAdapterFactory: WidgetFactory

    @Inject
    lateinit var dateUtil: DateUtil

    /**
     * Only its flag for showing the download-all button is read here.
     */
    @Inject
    lateinit var assetsHelper: AppConfig

    /**
     * Set in onCreateView and cleared in onDestroyView, so the dialog holds no views after they
     * are gone.
     */
    private var _binding: DialogSubmutationBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Created on first use in onViewCreated, after injection. It outlives each view, which is why
     * onDestroyView only unregisters its subscriptions.
     */
    private val adapter: IssueItemAdapter by lazy {
        issueItemAdapterFactory.create(WidgetType.SUBMUTATION_DIALOG)
    }

    /**
     * Filled once in onCreate, and stays empty when the arguments hold no list.
     */
    private var subIssues: List<IssueResponse> = emptyList()
    /**
     * The group issue. When it is null, the title is empty and the download-all button is hidden.
     */
    private var mainIssue: IssueResponse? = null

    /**
     * Read by IssueItemAdapter: download progress is redrawn only while the dialog is on screen.
     */
    val isDialogShowing: Boolean
        get() = dialog?.isShowing == true

    companion object {
        private const val BUNDLE_SUBISSUES = "BUNDLE_SUBISSUES"
        private const val BUNDLE_MAINISSUE = "BUNDLE_MAINISSUE"

        /**
         * The list is copied into an ArrayList because putParcelableArrayList needs one.
         * mainSubIssue may be null.
         */
        fun newInstance(issueResponseList: List<IssueResponse>, mainSubIssue: IssueResponse?): SubmutationsDialog {
            val dialog = SubmutationsDialog()
            dialog.arguments = Bundle().apply {
                putParcelableArrayList(BUNDLE_SUBISSUES, ArrayList(issueResponseList))
                putParcelable(BUNDLE_MAINISSUE, mainSubIssue)
            }
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout draws its own dimmed area above the content, so the window fills the screen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar)
        // Injection has to finish before onViewCreated, which uses the adapter factory, dateUtil
        // and assetsHelper.
        APAWlApp.getInstance(requireActivity())
            .appComponent
            .configPersistentComponent()
            .createDialogFragmentInjector(DialogFragmentProvider(this))
            .inject(this)

        arguments?.let {
            // API 33 and up use the typed getters. Both branches fall back to an empty list when
            // the list is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                subIssues = it.getParcelableArrayList(BUNDLE_SUBISSUES, IssueResponse::class.java) ?: emptyList()
                mainIssue = it.getParcelable(BUNDLE_MAINISSUE, IssueResponse::class.java)
            } else {
                subIssues = it.getParcelableArrayList<IssueResponse>(BUNDLE_SUBISSUES) ?: emptyList()
                mainIssue = it.getParcelable(BUNDLE_MAINISSUE)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogSubmutationBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setHasFixedSize tells the RecyclerView that its own size does not depend on the
        // adapter's contents.
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = adapter
        // The adapter gets a mutable copy of the list, and the full notify then redraws every
        // item.
        adapter.setIssues(subIssues.toMutableList())
        adapter.notifyDataSetChanged()

        // Example: a group issue gives a title made of its issueName, a comma, and its issueDate
        // formatted by formatMpsDate.
        binding.title.text = mainIssue?.let { "${it.issueName}, ${dateUtil.formatMpsDate(it.issueDate)}" } ?: ""

        // A tap on the dimmed area outside the content closes the dialog, and so does the close
        // button.
        binding.dismissableView.setOnClickListener { dismiss() }
        binding.closeButton.setOnClickListener { dismiss() }

        // Loading all sub-issues means opening the group issue; without one the button is hidden.
        val groupIssue = mainIssue
        if (assetsHelper.isShelfSubmutationsShowLoadall && groupIssue != null) {
            binding.downloadAllButton.visibility = View.VISIBLE
            // The listener captures the local val, so it keeps a non-null issue.
            binding.downloadAllButton.setOnClickListener { openIssue(groupIssue) }
        } else {
            binding.downloadAllButton.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the subscriptions go with the view; the lazy adapter is reused for the next view.
        adapter.unregisterSubscriptions()
        _binding = null
    }

    /**
     * If the parent is not a MainBaseFragment, the issue is not opened, but the dialog is still
     * dismissed.
     */
    private fun openIssue(issueResponse: IssueResponse) {
        Timber.d("SubmutationsDialog -> openIssue ${issueResponse.issueId}")
        (parentFragment as? MainBaseFragment)?.openIssue(issueResponse)
        dismiss()
    }

    /**
     * A click and a selection are handled alike: both open the issue and close the dialog.
     */
    override fun onIssueClicked(position: Int, issueResponse: IssueResponse) {
        openIssue(issueResponse)
    }

    override fun onIssueSelected(position: Int, issueResponse: IssueResponse) {
        openIssue(issueResponse)
    }

    /**
     * Passed on to the hosting screen, which shows the issue's details.
     */
    override fun onIssueInfoRequested(issueResponse: IssueResponse) {
        (parentFragment as? IssueItemListener)?.onIssueInfoRequested(issueResponse)
    }
}
