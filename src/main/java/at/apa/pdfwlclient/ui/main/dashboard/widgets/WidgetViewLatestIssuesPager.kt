/*
 * Shows a dashboard widget's latest issues as a horizontal pager with a page indicator and an
 * optional show-all button. initWidget shows the loading indicator and registers the page
 * callback. bindContent builds the adapter once, when issues are loaded and the widget has a
 * measured height. Each page selection then moves the indicator and, when per-issue titles are
 * enabled, updates the title. Connectivity callbacks toggle the no-internet overlay and refetch
 * the widget config, and detaching unregisters the page callback and the adapter's subscriptions.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.issues.adapter.IssueItemAdapter
import app.issues.adapter.WidgetType
import app.stats.StatsEventType
import app.stats.StatsWrapperWidget
import app.ui.binding.WidgetLatestIssuesPagerBinding
import app.widgets.WidgetFactory
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.ui.main.dashboard.DashboardFragment
import timber.log.Timber
import javax.inject.Inject

@SuppressLint("LogNotTimber")
class WidgetViewLatestIssuesPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WidgetViewLatestIssues(context, attrs, defStyleAttr) {

    /**
     * Created only in bindContent, so onNoInternetConnection and onDetachedFromWindow check
     * isInitialized before using it.
     */
    private lateinit var issueItemAdapter: IssueItemAdapter

    @Inject
    lateinit var issueItemAdapterFactory: WidgetFactory

    /**
     * Assigned in onFinishInflate; every method that touches the views needs inflation to have
     * finished first.
     */
    private lateinit var binding: WidgetLatestIssuesPagerBinding

    @SuppressLint("NotifyDataSetChanged")
    override fun bindContent() {
        val callback = dashboardCallback?.get()
        // A null callback passes this check; a non-null one is cast to DashboardFragment, so
        // binding stops only when that fragment is no longer added.
        if (callback != null && !(callback as DashboardFragment).isAdded) {
            Timber.w("WidgetViewLatestIssuesPager (${widget.name}) -> initIssueAdapter -> DashboardFragment isAdded is false, so fragment has been detached from activity. Creating adapter would result in an IllegalStateException")
            return
        }

        val builder = dashboardWidgetConfig
        val issueResponse = issueResponse
        if (builder != null && issueResponse != null) {
            val isResponseEmpty = issueResponse.isEmpty()

            // The flag is set before the adapter is built, so repeated bindContent calls build it
            // at most once. A widgetHeight of -1 means the widget has not been measured yet.
            if (!isResponseEmpty && widgetHeight != -1 && !adapterRendered.get()) {
                adapterRendered.set(true)
                Timber.d("WidgetViewLatestIssuesPager (${widget.name}) -> initIssueAdapter")
                binding.content.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                ViewCompat.setNestedScrollingEnabled(binding.content.viewPager, false)

                // Keeps up to three pages on each side of the current one alive.
                binding.content.viewPager.offscreenPageLimit = 3

                // When per-issue titles are enabled, onPageSelected sets the title instead of the
                // config title.
                if (!assetsHelper.isIssueTitleEnabled()) {
                    binding.content.titleText.text = builder.title
                }

                //cover empty layer
                binding.content.emptyLayer.visibility = View.INVISIBLE

                // For example, height 1800 and width 1000 give a ratio of 1.8, which selects 210
                // dp of padding; a ratio of 1.7 selects 170 and 1.5 selects 140.
                val aspectRatio = height.toDouble() / width.toDouble()

                // padding in dp, chosen by the aspect ratio of the widget
                val padding = when {
                    (aspectRatio > 1.75) -> 210
                    (aspectRatio > 1.65) -> 170
                    else -> 140
                }

                // The padding is converted to pixels first; 1800 px minus 630 px (210 dp at a
                // density of 3) leaves 1170 px for each issue.
                val issueHeight = height - viewUtil.dpToPx(padding.toFloat())

                Timber.d("WidgetViewLatestIssuesPager (${widget.name}) -> initIssueAdapter onMeasure height=$height, width=$width, ratio=$aspectRatio, padding=$padding, issueHeight=$issueHeight")
                issueItemAdapter = issueItemAdapterFactory.create(WidgetType.WIDGET_LATESTISSUES_PAGER, 0, RecyclerView.NO_POSITION, issueHeight, widget)
                binding.content.viewPager.adapter = issueItemAdapter
                issueItemAdapter.setIssues(issueResponse)
                issueItemAdapter.notifyDataSetChanged()

                // The indicator is sized to the issue count here, and onPageSelected moves its
                // current page.
                binding.content.pageIndicator.setAmountOfPages(issueResponse.size)

                // The show-all button appears only for these two query modes; any other mode
                // removes it from the layout.
                if (builder.queryMode == QUERY_MODE_AVAILABLE || builder.queryMode == QUERY_MODE_SUBISSUES) {
                    builder.showAllLabel?.let {
                        binding.content.showAllButton.text = builder.showAllLabel
                    }

                    binding.content.showAllButton.visibility = View.VISIBLE
                    binding.content.showAllButton.setOnClickListener {
                        // A click does nothing without a categoryId; otherwise the stats event is
                        // sent before navigating.
                        if (dashboardCallback != null && builder.categoryId != null) {
                            statsManager.sendEvent(StatsWrapperWidget(StatsEventType.DashboardIssueWidgetShowAll, widget.name))
                            (dashboardCallback?.get())?.openFenlaTro(builder.categoryId!!, builder.title, true)
                        }
                    }
                } else {
                    binding.content.showAllButton.visibility = View.GONE
                }
            } else {
                // For an empty response, the config title stays visible and show-all is made
                // INVISIBLE, so it keeps its layout space. This branch tests height rather than
                // widgetHeight.
                if (issueResponse.isEmpty() && dashboardWidgetConfig != null && (height != -1) && !adapterRendered.get()) {
                    binding.content.titleText.text = builder.title
                    binding.content.titleText.visibility = View.VISIBLE
                    binding.content.showAllButton.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            binding.content.loadingIndicator.visibility = View.VISIBLE
        } else {
            binding.content.loadingIndicator.visibility = View.GONE
        }
    }

    override fun showEmptyState(show: Boolean) {
        if (show) {
            binding.content.emptyLayer.visibility = View.VISIBLE
        } else {
            binding.content.emptyLayer.visibility = View.INVISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun refreshView() {
        // Reveals the debug overlay with the widget's current width and height.
        binding.debugInfo.debugLayout.visibility = View.VISIBLE
        binding.debugInfo.sizeText.text = "${widgetWidth}x$widgetHeight"
    }

    override fun initWidget(widget: DashboardWidget) {
        super.initWidget(widget)

        // In the layout editor preview, setup stops after the superclass initialisation.
        if (isInEditMode) {
            return
        }
        showLoading(true)
        // Paired with the unregister call in onDetachedFromWindow.
        binding.content.viewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    override fun onInternetConnected() {
        super.onInternetConnected()
        // Refetches only when no config has been loaded; the no-internet overlay is hidden after a
        // 1000 ms delay.
        if (dashboardWidgetConfig == null) {
            viewUtil.setViewVisibleDelayed(binding.noInternet.noInternetView, false, 1000)
            fetchDashboardWidgetConfig()
        }
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()

        // The overlay is shown only when no issues are displayed, so pages already loaded stay
        // visible offline.
        if (!::issueItemAdapter.isInitialized || issueItemAdapter.itemCount == 0) {
            binding.noInternet.noInternetView.visibility = View.VISIBLE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        binding.content.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        // Subscriptions are released only if bindContent actually built the adapter.
        if (::issueItemAdapter.isInitialized) {
            issueItemAdapter.unregisterSubscriptions()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        binding = WidgetLatestIssuesPagerBinding.bind(this)
    }

    override fun setIssueTitle(title: String) {
        binding.content.titleText.text = title
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            Timber.d("WidgetViewLatestIssuesPager (${widget.name}) -> WidgetViewLatestIssuesPager OnPageChangeCallback onPageSelected: $position")
            binding.content.pageIndicator.setCurrentPage(position)

            if (assetsHelper.isIssueTitleEnabled()) {
                // The position indexes the same issue list given to the adapter. A null or empty
                // name leaves the previous title in place.
                issueResponse?.get(position)?.issueName?.let {
                    if (it.isNotEmpty()) {
                        setIssueTitle(it)
                    }
                }
            }
        }
    }

    companion object {
        private const val QUERY_MODE_AVAILABLE = "AVAILABLE"
        private const val QUERY_MODE_SUBISSUES = "SUBISSUES"
    }
}
