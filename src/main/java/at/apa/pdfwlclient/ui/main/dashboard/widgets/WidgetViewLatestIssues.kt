/*
 * A dashboard widget view that loads its widget configuration from the local database, then
 * requests the latest issues over the network and hands them to subclass rendering hooks.
 * onMeasure records the size, and onLayout starts the config fetch when the device is connected
 * and no config is loaded yet. The config fetch runs on RxJava io threads and picks a
 * premium-matching config. It then posts onViewReady, which subscribes to the reload bus and calls
 * getIssues. getIssues runs a coroutine on Dispatchers.IO, then switches to the main thread to
 * store the list and call bindContent, showEmptyState and showLoading. The widgetFetched flag
 * blocks overlapping config fetches until a result or failure clears it. Detaching cancels a
 * running issues job, and attaching again restarts it.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.data.model.api.DashboardIssueRequest
import at.apa.pdfwlclient.data.model.api.DashboardIssueRequestCriteria
import at.apa.pdfwlclient.data.model.api.DashboardWidgetConfig
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse
import at.apa.pdfwlclient.data.remote.NetworkResult
import app.audio.bus.IssueResponseBus
import app.audio.bus.RefreshDashboardBus
import app.config.AppConfig
import app.config.PreferencesHelper
import app.datamanager.DataManager
import java.util.Optional
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.stats.StatsManager
import app.util.DisposableUtils
import app.util.ViewUtils
import app.util.logVerbose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import timber.log.Timber

/**
 * Subclasses draw the widget through the five abstract hooks at the bottom, and this class decides
 * when each hook is called.
 */
@SuppressLint("LogNotTimber")
abstract class WidgetViewLatestIssues
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : WidgetView(context, attrs, defStyleAttr) {
        @Inject
        lateinit var dataManager: DataManager

        @Inject
        lateinit var assetsHelper: AppConfig

        @Inject
        lateinit var viewUtil: ViewUtils

        @Inject
        lateinit var rxIssueResponseBus: IssueResponseBus

        @Inject
        lateinit var statsManager: StatsManager

        @Inject
        lateinit var preferencesHelper: PreferencesHelper

        @Inject
        lateinit var rxRefreshDashboardWidgetBus: RefreshDashboardBus

        // Stays null until a config fetch succeeds. onLayout treats null as the signal to fetch,
        // and getIssues needs its pageSize and categoryId.
        protected var dashboardWidgetConfig: DashboardWidgetConfig? = null

        private var configDisposable: Disposable? = null
        private var reloadDisposable: Disposable? = null
        // Holds the job from the latest getIssues call so onDetachedFromWindow can cancel it.
        private var issuesJob: Job? = null
        // Set only when detaching cancels an active issues job, and cleared by onAttachedToWindow
        // before it retries.
        private var issuesInterrupted: Boolean = false

        // Null before the first result. An empty list makes onLayout request the issues again
        // while the device is connected.
        protected var issueResponse: List<IssueResponse>? = null

        // Overwritten from the measure specs in onMeasure. onLayout skips all loading while either
        // value is 0.
        protected var widgetWidth: Int = -1
        protected var widgetHeight: Int = -1

        // Cleared before each bindContent call that follows a fetch. onLayout calls bindContent
        // only while it is false, and nothing in this class sets it to true.
        protected var adapterRendered: AtomicBoolean = AtomicBoolean(false)
        // Set when a config fetch starts. Every failure path clears it, and so does a successful
        // issues load, so a later layout or reload message can fetch again.
        protected var widgetFetched: AtomicBoolean = AtomicBoolean(false)

        override fun onLayout(
            changed: Boolean,
            l: Int,
            t: Int,
            r: Int,
            b: Int,
        ) {
            super.onLayout(changed, l, t, r, b)

            Timber.v("WidgetViewLatestIssues (${widget.name}) -> onLayout: w=$widgetWidth, h=$widgetHeight")

            // A zero-sized widget has nothing to show, so neither a fetch nor a bind is started.
            if (widgetWidth == 0 || widgetHeight == 0) {
                return
            }

            // At most one branch runs per layout pass: fetch the config first, then re-request an
            // empty issue list, otherwise bind content that has not been rendered yet.
            if (isCurrentlyConnected && dashboardWidgetConfig == null) {
                getDashboardWidgetConfig()
            } else if (isCurrentlyConnected && issueResponse?.isEmpty() == true) {
                // reload the issues when the last fetch returned an empty list
                getIssues()
            } else if (!adapterRendered.get()) {
                bindContent()
            }
        }

        override fun onMeasure(
            widthMeasureSpec: Int,
            heightMeasureSpec: Int,
        ) {
            // The sizes are read from the specs before super.onMeasure, so they reflect what the
            // parent offers rather than the final measured size.
            widgetHeight = View.MeasureSpec.getSize(heightMeasureSpec)
            widgetWidth = View.MeasureSpec.getSize(widthMeasureSpec)

            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            Timber.v("WidgetViewLatestIssues (${widget.name}) -> onMeasure: w=$widgetWidth, h=$widgetHeight")
        }

        // Public entry point for the same guarded fetch.
        fun fetchDashboardWidgetConfig() = getDashboardWidgetConfig()

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Resumes an issues request that was cancelled by the last detach.
            if (issuesInterrupted) {
                issuesInterrupted = false
                getIssues()
            }
        }

        override fun onDetachedFromWindow() {
            // A finished job is not flagged, so reattaching does not trigger a redundant request.
            if (issuesJob?.isActive == true) {
                issuesJob?.cancel()
                issuesInterrupted = true
            }
            super.onDetachedFromWindow()
        }

        // ----------------------------------------
        // prepare for Widget View
        // ----------------------------------------
        fun getDashboardWidgetConfig() {
            if (widgetFetched.get()) {
                Timber.v("WidgetViewLatestIssues (${widget.name}) -> getDashboardWidgetConfig -> abort: it is already fetched, key(${widget.key})")
                return
            }

            // Set before the async work starts, so repeated calls made while it runs abort at the
            // check above.
            widgetFetched.set(true)

            Timber.v("WidgetViewLatestIssues (${widget.name}) -> getDashboardWidgetConfig key(${widget.key})")

            // Drops any earlier config subscription so only one result reaches the callbacks.
            DisposableUtils.dispose(configDisposable)
            val configTask =
                dataManager.databaseHelper.getDashboardWidgetConfigs()
                    .map { widgetConfigList ->
                        var dwConfig: DashboardWidgetConfig? = null

                        // A null preference set counts as no subscriptions, so no premium config
                        // can match and the key lookup is used instead.
                        val premiumSubscriptions = preferencesHelper.premiumContentTypes ?: emptySet()

                        if (widgetConfigList.isNotEmpty()) {
                            // Keeps configs whose key begins with the widget key. For example,
                            // widget key "latest" keeps "latest" and "latestPlus", and the
                            // subscription "Plus" then selects "latestPlus".
                            val configList = widgetConfigList.filter { it.key?.startsWith(widget.key) == true }

                            // prefer a config whose key contains one of the premium subscriptions
                            dwConfig = configList.firstOrNull { premiumSubscriptions.any { sub -> it.key?.contains(sub) == true } }

                            // if the widget has no premium config, then take the config stored under the widget key:
                            if (dwConfig == null) {
                                // This blocking lookup runs inside map, so it executes on the io
                                // thread and not on the main thread.
                                dwConfig = dataManager.databaseHelper.getDashboardWidgetConfigByKey(widget.key).blockingGet().get()
                                Timber.v("WidgetViewLatestIssues (${widget.name}) -> getDashboardWidgetConfig key(${widget.key}): no premium available, fetch config by key: $dwConfig")
                            } else {
                                Timber.v("WidgetViewLatestIssues (${widget.name}) -> getDashboardWidgetConfig key(${widget.key}): premium available: $dwConfig")
                            }
                        }
                        dwConfig
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io())

            configDisposable =
                configTask.subscribe({
                    Timber.v("WidgetViewLatestIssues (${widget.name}) -> getDashboardWidgetConfig key(${widget.key}): $it")
                    // Both a missing config and an error clear widgetFetched and hide loading, so
                    // the fetch can be retried.
                    if (it != null) {
                        onWidgetConfigFetched(it)
                    } else {
                        widgetFetched.set(false)
                        showLoading(false)
                        Log.w(TAG, "WidgetViewLatestIssues (${widget.name}) -> getDashboardWidgetConfig key(${widget.key}): WidgetViewLatestIssues dashboardWidgetConfig is null!")
                    }
                }) { e ->
                    widgetFetched.set(false)
                    showLoading(false)
                    Timber.e(e, "WidgetViewLatestIssues (${widget.name}) -> getDashboardWidgetConfig key(${widget.key}): WidgetViewLatestIssues exception=${e.message}")
                }

            // The subscription is also added to compositeDisposable when that is non-null.
            configDisposable?.let { compositeDisposable?.add(it) }
        }

        private fun onWidgetConfigFetched(it: DashboardWidgetConfig) {
            Timber.v("WidgetViewLatestIssues (${widget.name}) -> onWidgetConfigFetched")
            dashboardWidgetConfig = it
            // post defers onViewReady to a later main-thread message, after the current callback,
            // for example a layout pass that started the fetch.
            post { onViewReady() }
        }

        private fun onViewReady() {
            // registerForReload disposes its previous subscription first, so repeated config
            // fetches keep only one reload listener.
            registerForReload(widget)
            getIssues()

            Timber.v("WidgetViewLatestIssues (${widget.name}) -> onMeasure post: w=$width, h=$height")

            // refreshView is called here only in debug builds or in developer mode.
            if (APAWlApp.isDebug() || preferencesHelper.isDeveloperMode) {
                refreshView()
            }
        }

        private fun registerForReload(widget: DashboardWidget) {
            Timber.v("WidgetViewLatestIssues (${widget.name}) -> registerForReload")

            DisposableUtils.dispose(reloadDisposable)
            // Reload messages arrive on the main thread, so showLoading and
            // getDashboardWidgetConfig are called there.
            reloadDisposable =
                rxRefreshDashboardWidgetBus
                    .stream
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(
                        object : DisposableSubscriber<Optional<String>>() {
                            override fun onNext(message: Optional<String>) {
                                // Any other message, or an empty Optional, is ignored. The reload
                                // fetch still aborts while widgetFetched is true.
                                if (message.isPresent && message.get() == "MESSAGE_RELOAD_DASHBOARD_ISSUE_WIDGET") {
                                    Timber.v("WidgetViewLatestIssues (${widget.name}) -> RxRefreshDashboardWidget: ${message.get()}")
                                    showLoading(true)
                                    getDashboardWidgetConfig()
                                }
                            }

                            // After an error the subscription ends, and reload messages are not
                            // received again until registerForReload runs.
                            override fun onError(throwable: Throwable) {
                                showLoading(false)
                            }

                            override fun onComplete() {}
                        },
                    )

            reloadDisposable?.let { compositeDisposable?.add(it) }
        }

        private fun getIssues() {
            // Both values are read once, so the request uses the config as it was when this call
            // started.
            val pageSize = dashboardWidgetConfig?.pageSize
            val categoryId = dashboardWidgetConfig?.categoryId
            // Without both values no request is made, the fetch flag is cleared and loading is hidden.
            if (categoryId != null && pageSize != null) {
                Timber.v("WidgetViewLatestIssues (${widget.name}) -> getIssues for Dashboard")

                val criteria = DashboardIssueRequestCriteria(widgetConfigId = categoryId)
                val dashboardRequest = DashboardIssueRequest(criteria = criteria, size = pageSize)

                // Each call creates its own scope. The only cancellation shown is through
                // issuesJob in onDetachedFromWindow.
                issuesJob = CoroutineScope(Dispatchers.IO).launch {
                    when (val result = dataManager.getDashboardIssues(dashboardRequest)) {
                        is NetworkResult.Success -> {
                            val response = result.data as ShelfIssuesResponse

                            for (issueObject in response.issueResponse) {
                                // The readable flag is looked up per issue on the IO dispatcher
                                // before switching to the main thread.
                                issueObject.isReadable = dataManager.issueModelDatabaseHelper.isIssueReadable(issueObject.issueId)
                            }

                            Timber.logVerbose("WidgetViewLatestIssues (${widget.name}) -> criteria for getIssues: ${criteria}")
                            Timber.logVerbose("WidgetViewLatestIssues (${widget.name}) -> getIssues onNext: $response")

                            withContext(Dispatchers.Main) {
                                // With pageSize 1, only the first issue is kept. For example, a
                                // response with 3 issues becomes a one-item list, and its
                                // non-empty issueName may replace the widget title when the config
                                // flag allows it.
                                if (pageSize == 1) {
                                    if (response.issueResponse.isNotEmpty()) {
                                        issueResponse = listOf(response.issueResponse[0])

                                        if (assetsHelper.isDashboardUseMutationForWidgettitle) {
                                            val issue: IssueResponse? = issueResponse?.get(0)
                                            val title = issue?.issueName
                                            if (title != null && title.length > 0) {
                                                setIssueTitle(title)
                                            }
                                        }
                                    } else {
                                        issueResponse = response.issueResponse
                                    }
                                } else {
                                    issueResponse = response.issueResponse
                                }

                                // The flag is cleared before binding, so onLayout will bind again
                                // unless a subclass marks the content as rendered.
                                adapterRendered.set(false)
                                bindContent()
                                widgetFetched.set(false)

                                // The empty state is shown only for an empty list and is hidden
                                // otherwise.
                                showEmptyState(issueResponse?.isEmpty() == true)
                                showLoading(false)
                            }
                        }

                        is NetworkResult.Error -> {
                            // Handle the error
                            val exception = result.error // Retrieve the exception object

                            // The flag reset and the hiding of the loading indicator happen on the
                            // main thread, matching the success path.
                            withContext(Dispatchers.Main) {
                                widgetFetched.set(false)
                                showLoading(false)
                                Timber.e(exception, "WidgetViewLatestIssues (${widget.name}) -> getIssues exception=${exception.message}")
                            }
                        }

                        else -> {
                        }
                    }
                }
            } else {
                // Without pageSize or categoryId, no request is made.
                widgetFetched.set(false)
                showLoading(false)
            }
        }

        // ------------------------------
        // Abstract methods
        // ------------------------------
        abstract fun bindContent()

        // Called with false on every failure path and after issues are applied, and with true when
        // a reload message arrives.
        abstract fun showLoading(show: Boolean)

        // Called after each successful issues load, with true only when the list is empty.
        abstract fun showEmptyState(show: Boolean)

        // Called only from onViewReady in debug or developer mode.
        abstract fun refreshView()

        // Receives the first issue's name only when pageSize is 1 and the mutation-title setting
        // is on.
        abstract fun setIssueTitle(title: String)

        companion object {
            // Used only by the Log.w call for a missing config.
            private const val TAG = "WidgetViewLatestIssues"
        }
    }
