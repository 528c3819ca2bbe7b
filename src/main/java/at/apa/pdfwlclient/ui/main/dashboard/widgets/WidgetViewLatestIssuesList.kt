/*
 * Shows a dashboard widget's latest issues as a horizontal carousel in a RecyclerView. The adapter
 * is built once, and only when a widget config and a non-empty issue response are both present and
 * the widget height is known. The base class holds the shared state (dashboardWidgetConfig,
 * issueResponse, widgetHeight, adapterRendered) and calls the overridden hooks, and bindContent
 * reads that state to render. The binding is created in onFinishInflate, so every hook that
 * touches it depends on inflation having finished. IssueSpacingDecoration sets the gaps between
 * cards and centers a lone issue when pageSize is 1.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.data.model.api.DashboardWidgetConfig
import at.apa.pdfwlclient.ui.main.dashboard.DashboardFragment
import at.apa.pdfwlclient.whitelabel.R
import app.widgets.WidgetFactory
import app.issues.adapter.IssueItemAdapter
import app.issues.adapter.WidgetType
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import app.stats.StatsEventType
import app.stats.StatsWrapperWidget
import app.ui.binding.WidgetViewLatestIssuesListBinding
import timber.log.Timber
import javax.inject.Inject

@SuppressLint("LogNotTimber")
class WidgetViewLatestIssuesList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WidgetViewLatestIssues(context, attrs, defStyleAttr) {

    /**
     * Factory used in bindContent to build the IssueItemAdapter; as a lateinit it must be injected
     * before content is bound.
     */
    @Inject
    lateinit var issueItemAdapterFactory: WidgetFactory

    private lateinit var binding: WidgetViewLatestIssuesListBinding

    /**
     * Only assigned inside bindContent, so other methods check isInitialized before using it.
     */
    private lateinit var issueItemAdapter: IssueItemAdapter

    /**
     * Kept so a previous decoration can be removed before a new one is added; otherwise the
     * offsets of several decorations would add up.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    @SuppressLint("NotifyDataSetChanged")
    override fun bindContent() {
        val callback = dashboardCallback?.get()
        // The callback is cast to DashboardFragment, and the method returns before building
        // anything when that fragment is no longer added.
        if (callback != null && !(callback as DashboardFragment).isAdded) {
            Timber.w("WidgetViewLatestIssuesList (${widget.name}) -> initIssueAdapter ->" +
                " DashboardFragment isAdded is false, so fragment has been" +
                " detached from activity. Creating adapter would result in an IllegalStateException")
            return
        }
        val config = dashboardWidgetConfig
        val response = issueResponse
        if (config != null && response != null) {
            // Renders at most once: it needs a non-empty response, a widgetHeight other than -1
            // and adapterRendered still false, and the flag is set at once so later calls skip
            // this branch.
            if (response.isNotEmpty() && widgetHeight != -1 && !adapterRendered.get()) {
                adapterRendered.set(true)

                Timber.d("WidgetViewLatestIssuesList (${widget.name}) -> initIssueAdapter")
                val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                binding.widget.rvIssues.layoutManager = layoutManager
                binding.widget.rvIssues.setHasFixedSize(true)

                // Card height is widgetHeight minus viewUtil.dpToPx(118f); if that call returns
                // 236 and widgetHeight is 400, issueHeight is 164.
                val issueHeight = widgetHeight - viewUtil.dpToPx(118f)
                Log.d("WidgetViewLatestIssuesList", "onMeasure ${widget.name} height=$widgetHeight, issueHeight=$issueHeight")
                issueItemAdapter = issueItemAdapterFactory.create(
                    WidgetType.WIDGET_LATESTISSUES_LIST,
                    issueWidth = -1,
                    issueHeight = issueHeight,
                    dashboardWidget = widget
                )
                binding.widget.rvIssues.adapter = issueItemAdapter
                ViewCompat.setNestedScrollingEnabled(binding.widget.rvIssues, false)
                itemDecoration?.let {
                    binding.widget.rvIssues.removeItemDecoration(it)
                }
                itemDecoration = IssueSpacingDecoration(config, this)
                binding.widget.rvIssues.addItemDecoration(itemDecoration!!)

                // With pageSize other than 1 a start-gravity snap helper is attached, while a
                // single-issue widget instead turns overscroll off.
                if (config.pageSize != 1) {
                    val gravitySnapHelper = GravitySnapHelper(Gravity.START, false)
                    // SnapHelper.attachToRecyclerView throws IllegalStateException when the
                    // RecyclerView already has an OnFlingListener, so any existing one is cleared
                    // first.
                    binding.widget.rvIssues.onFlingListener = null
                    gravitySnapHelper.attachToRecyclerView(binding.widget.rvIssues)
                } else {
                    binding.widget.rvIssues.overScrollMode = View.OVER_SCROLL_NEVER
                }

                // The title is left unset only when the widget shows a single issue and
                // assetsHelper asks for single-issue titles to be hidden.
                if (!(config.pageSize == 1 && assetsHelper.hideTitleForSingleIssueWidget())) {
                    binding.widget.tvTitle.text = config.title
                }

                issueItemAdapter.setIssues(response)
                issueItemAdapter.notifyDataSetChanged()

                binding.widget.tvTitle.visibility = VISIBLE
                // The show-all button appears only for the AVAILABLE and SUBISSUES query modes; a
                // null showAllLabel keeps the button's current text.
                if (config.queryMode == "AVAILABLE" || config.queryMode == "SUBISSUES") {
                    config.showAllLabel?.let {
                        binding.widget.btnShowAll.text = it
                    }
                    binding.widget.btnShowAll.visibility = VISIBLE
                    binding.widget.btnShowAll.setOnClickListener {

                        // A click does nothing without a dashboard callback or a category id, and
                        // the stats event is tracked only after both checks pass.
                        if (dashboardCallback == null) return@setOnClickListener
                        val categoryId = config.categoryId?.toInt()
                        if (categoryId == null) return@setOnClickListener
                        statsManager.track(StatsWrapperWidget(
                            StatsEventType.DashboardIssueWidgetShowAll,
                            widget.name
                        ))

                        mainNavigator?.openFenlaTro(categoryId, config.title, true)
                    }
                } else {
                    binding.widget.btnShowAll.visibility = View.GONE
                }
            } else if (response.isEmpty() && dashboardWidgetConfig != null && widgetHeight != -1 && !adapterRendered.get()) {
                // With an empty response the title is still shown, and the show-all button stays
                // INVISIBLE so it keeps its layout space; adapterRendered is not set here, so this
                // branch can run again.
                binding.widget.tvTitle.text = config.title
                binding.widget.tvTitle.visibility = VISIBLE
                binding.widget.btnShowAll.visibility = View.INVISIBLE
            }
        }
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            binding.widget.progressBar.visibility = VISIBLE
        } else {
            binding.widget.progressBar.visibility = View.GONE
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the no-issues text keeps its space.
     */
    override fun showEmptyState(show: Boolean) {
        if (show) {
            binding.widget.tvNoIssues.visibility = VISIBLE
        } else binding.widget.tvNoIssues.visibility = View.INVISIBLE
    }

    @SuppressLint("SetTextI18n")
    override fun refreshView() {
        binding.widgetMeasurement.widgetMeasurement.visibility = VISIBLE
        // Shows the current size as width x height, for example "1080x400".
        binding.widgetMeasurement.tvMeasurement.text = "${widgetWidth}x$widgetHeight"
    }

    override fun initWidget(widget: DashboardWidget) {
        super.initWidget(widget)
        // In the layout editor preview nothing runs past the base initialization; otherwise title
        // and show-all stay hidden and the progress bar shows until content is bound.
        if (isInEditMode) return
        binding.widget.tvTitle.visibility = View.INVISIBLE
        binding.widget.btnShowAll.visibility = View.INVISIBLE
        showLoading(true)
    }

    override fun onInternetConnected() {
        super.onInternetConnected()
        // Only when no config has been loaded yet is the banner scheduled to hide and the config
        // fetched again.
        if (dashboardWidgetConfig == null) {
            viewUtil.setViewVisibleDelayed(binding.noConnectionWidget.noInternetWidgetBanner, false, 1000)
            fetchDashboardWidgetConfig()
        }
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        // The banner stays hidden once the adapter holds issues, so loaded content is not covered.
        if (this::issueItemAdapter.isInitialized && issueItemAdapter.itemCount != 0) return
        binding.noConnectionWidget.noInternetWidgetBanner.visibility = VISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The adapter exists only after bindContent has rendered, so subscriptions are released
        // only when it was created.
        if (this::issueItemAdapter.isInitialized) {
            issueItemAdapter.unregisterSubscriptions()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Every override that reads binding relies on this having run; before it, the lateinit
        // access throws.
        binding = WidgetViewLatestIssuesListBinding.bind(this)
    }

    override fun setIssueTitle(title: String) {
        binding.widget.tvTitle.text = title
    }

    /**
     * Sets left and right gaps per item from dimension resources, always leaving the top and
     * bottom offsets at zero.
     */
    inner class IssueSpacingDecoration(
        private val config: DashboardWidgetConfig,
        private val list: WidgetViewLatestIssuesList
    ): RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The total count from state identifies the last position for the end margin.
            val itemCount = state.itemCount
            val position = parent.getChildAdapterPosition(view)
            var marginStart =
                view.resources.getDimension(R.dimen.issues_multishelf_carousel_start_margin).toInt()
            val marginEnd: Int =
                view.resources.getDimension(R.dimen.issues_multishelf_carousel_end_margin).toInt()
            var marginBetween =
                view.resources.getDimension(R.dimen.issues_multishelf_item_separator_space).toInt()
            // For pageSize 1 the start gap is half the leftover width minus 16 on tablets or 24
            // otherwise, and the between gap takes the same value; for a 1080 px list and a 600 px
            // card on a phone that is 480 / 2 - 24 = 216.
            if (config.pageSize == 1) {
                val totalWidth = parent.width
                // The card width is read from the cardView's layout params rather than from its
                // measured width.
                val issueWidth = view.findViewById<View>(R.id.cardView).layoutParams.width
                Timber.d("onMeasure ${list.widget.name} getItemOffsets totalWidth=$totalWidth, issueWidth=$issueWidth")

                // center the single issue horizontally
                marginStart = if (list.resources.getBoolean(R.bool.isTablet)) {
                    (totalWidth - issueWidth) / 2 - 16
                } else {
                    (totalWidth - issueWidth) / 2 - 24
                }
                marginBetween = marginStart
            }
            // outRect[l, t, r] = b calls Rect.set(left, top, right, bottom); the first item gets
            // marginStart, the last marginEnd and the rest marginBetween on both sides. A single
            // item matches position 0 first, so marginEnd is not applied.
            when (position) {
                0 -> {
                    outRect[marginStart, 0, marginBetween] = 0
                }
                itemCount - 1 -> {
                    outRect[marginBetween, 0, marginEnd] = 0
                }
                else -> {
                    outRect[marginBetween, 0, marginBetween] = 0
                }
            }
        }
    }
}
