/*
 * Shows accessibility issues in a vertical list and opens the one the user taps. After injection
 * in onCreate and view inflation, onViewCreated attaches the fragment to the presenter, then asks
 * it in a coroutine for the issues of the first shelf row and for the region name. The view
 * callbacks showRessorts and showRegion store and display whatever they are given. The fragment
 * keeps the last issue list so that each later onShowFragment can pass it back to
 * updateDownloadedFlag. The view is detached again in onDestroyView.
 */
package at.apa.pdfwlclient.ui.main.accessibility

import accessibility.AccessibilityIssueView
import accessibility.AccessibilityShelfPresenter
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.data.model.AccessibilityIssue
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import at.apa.pdfwlclient.whitelabel.R
import app.ui.binding.FragmentAccessibilityShelfBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.util.accessibilityClick
import app.util.addDivider

class AccessibilityShelfFragment : MainBaseFragment(), AccessibilityIssueView {
    private lateinit var binding: FragmentAccessibilityShelfBinding
    private var adapter: AccessibilityIssueAdapter? = null
    /**
     * Empty until showRessorts delivers a list. While it is empty, onShowFragment skips the
     * downloaded-flag refresh.
     */
    private var accessibilityIssues = listOf<AccessibilityIssue>()

    @Inject
    lateinit var accessibilityShelfPresenter: AccessibilityShelfPresenter

    companion object {
        fun create(): AccessibilityShelfFragment = AccessibilityShelfFragment()

        fun newInstance(): AccessibilityShelfFragment = create()
    }

    override val title: String?
        get() = getString(R.string.bottombar_menu_accessibilityshelf)
    override fun onInternetConnected() {
        super.onInternetConnected()
        // When the connection returns, the list is made visible again.
        binding.shelfContainer.visibility = View.VISIBLE
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        // INVISIBLE rather than GONE, so the container keeps its layout space while it is hidden
        // offline.
        binding.shelfContainer.visibility = View.INVISIBLE
    }

    override fun onShowFragment() {
        super.onShowFragment()
        // Only issues that have already been delivered can have their downloaded flags refreshed.
        // On the first show the list is still empty, so the call is skipped.
        if (accessibilityIssues.isNotEmpty()) {
            accessibilityShelfPresenter.updateDownloadedFlag(accessibilityIssues)
        }
        statsManager.trackEvent(StatsEvent(StatsEventType.AccessibilityShelf))
    }

    override val dialogTag = "MAIN_ACCESSIBILITYSHELF"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit presenter is filled here. It must happen before onViewCreated touches the
        // presenter, otherwise accessing the presenter throws.
        component.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentAccessibilityShelfBinding.inflate(layoutInflater, container, false)
        initRecyclerView()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching pairs with attachView in onViewCreated, so a view that has been torn down is
        // no longer registered with the presenter.
        accessibilityShelfPresenter.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view is attached before any data is requested, so the callbacks that deliver results
        // find this fragment.
        accessibilityShelfPresenter.attachView(this)
        // The launched coroutine is tied to the fragment's lifecycle and is cancelled when that
        // lifecycle is destroyed.
        lifecycleScope.launch {
            accessibilityShelfPresenter.getIssuesForFirstMultiShelfRow()
        }
        accessibilityShelfPresenter.loadRegion()
    }

    private fun initRecyclerView() {
        adapter = AccessibilityIssueAdapter()
        with(binding.multiShelf) {
            layoutManager = LinearLayoutManager(requireActivity())
            // Inside with, a bare adapter would mean the RecyclerView's own property. The
            // qualified this selects the fragment's field instead.
            adapter = this@AccessibilityShelfFragment.adapter
            addDivider(R.drawable.divider_accessibility_shelf)
        }
        // Downloaded issues open in AccessibilityIssueActivity by id. Every other issue goes
        // through openIssueWithParameters.
        adapter?.onItemClickListener = {
            if (it.isDownloaded) { // load local pdf
                startActivity(
                    AccessibilityIssueActivity.createIntent(
                        requireActivity(),
                        it.issueId
                    )
                )
            } else { // download pdf
                openIssueWithParameters(it.issueId, null, null, -1)
            }
        }
    }

    override fun showMessage(message: String) {}

    override fun showRessorts(accessibilityIssues: List<AccessibilityIssue>) {
        this.accessibilityIssues = accessibilityIssues
        adapter?.setIssues(accessibilityIssues)
    }

    override fun showRegion(regionName: String) {
        binding.accessibilityHeader.text = regionName
        binding.accessibilityHeader.accessibilityClick()
    }

    /**
     * The adapter is an inner class so it can call the fragment's getString when it builds row
     * text.
     */
    inner class AccessibilityIssueAdapter(private var issues: List<AccessibilityIssue> =
            emptyList()) :
        RecyclerView.Adapter<AccessibilityIssueAdapter.AccessibilityIssueViewHolder>() {

        var onItemClickListener: ((AccessibilityIssue) -> Unit)? = null

        private fun onItemClicked(issue: AccessibilityIssue, view: View) {
            onItemClickListener?.invoke(issue)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: AccessibilityIssueViewHolder, position: Int) {
            val issue = issues[position]
            // A downloaded issue gets a space plus the readable string after its date. Any other
            // issue shows only its date.
            val downloadedExtraInfo =
                if (issue.isDownloaded) " " + getString(R.string.accessibility_talkback_shelf_readable)
                else ""

            viewHolder.issueNameView.text =
                issue.date + downloadedExtraInfo

            // The listener is set again on every bind, so a recycled holder always reports the
            // issue it currently shows.
            viewHolder.issueNameView.setOnClickListener { view -> onItemClicked(issue, view) }
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int,
        ): AccessibilityIssueViewHolder {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_accessibilityshelf, viewGroup, false)
            return AccessibilityIssueViewHolder(view)
        }

        override fun getItemCount(): Int = issues.size

        @SuppressLint("NotifyDataSetChanged")
        fun setIssues(accessibilityIssues: List<AccessibilityIssue>) {
            this.issues = accessibilityIssues
            notifyDataSetChanged()
        }

        inner class AccessibilityIssueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val issueNameView: TextView
                init {
                    // The text view is looked up once, when the holder is created, so later binds
                    // reuse that reference.
                    issueNameView = view.findViewById(R.id.accessibility_shelf_issuename)
                }
        }
    }

}
