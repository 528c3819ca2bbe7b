/*
 * A dashboard widget that polls for a region's top articles, pages them in a ViewPager2 with a dot
 * indicator, and opens a clicked article's issue either from the cache or through a bottom sheet
 * after fetching the issue. Polling is one repeating coroutine job. Initialisation, becoming
 * visible, reconnecting and a reload bus message start it, and being hidden cancels it. The time
 * of the last fetch is stored in preferences, so a non-forced start only waits out what is left of
 * the interval. After each successful fetch, two bus subscriptions keep each article's readable
 * flag in step with issues becoming readable or being deleted.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.MainThread
import androidx.viewpager2.widget.ViewPager2
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.model.api.TopArticlesResponse
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.ui.main.dashboard.DashboardFragment
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.IssueResponseBus
import app.audio.bus.RefreshDashboardBus
import app.audio.bus.IssueDeletedBus
import app.ui.binding.WidgetTopArticleBinding
import app.datamanager.DataManager
import issue.open.IssueOpenActivityHandler
import issue.open.IssueOpenManager2
import issue.open.IssueOpenMetaData
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Optional
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.config.PreferencesHelper
import app.rxbus.RxIssueReadableBus
import app.util.DateUtil
import app.util.DisposableUtils
import app.util.startRepeatingJob
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import timber.log.Timber

/**
 * Dependencies are field-injected, so none of the lateinit fields below may be read before
 * injection has happened.
 */
class WidgetViewTopArticle @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WidgetView(context, attrs, defStyleAttr) {

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var issueOpenManager: IssueOpenManager2

    @Inject
    lateinit var issueOpenActivityHandler: IssueOpenActivityHandler

    @Inject
    lateinit var rxIssueResponseBus: IssueResponseBus

    @Inject
    lateinit var rxRefreshDashboardWidgetBus: RefreshDashboardBus

    @Inject
    lateinit var prefsHelper: PreferencesHelper

    @Inject
    lateinit var dateUtil: DateUtil

    @Inject
    lateinit var rxIssueReadableBus: RxIssueReadableBus

    @Inject
    lateinit var rxSendIssueDeletedStatusBus: IssueDeletedBus

    /**
     * Each subscription is kept in its own field so that subscribing again can dispose the
     * previous one first instead of stacking listeners.
     */
    private var reloadSubscription: Disposable? = null
    private var issueReadableSubscription: Disposable? = null
    private var deletedStatusSubscription: Disposable? = null

    /**
     * Set in onFinishInflate. Every member that touches views relies on inflation having finished.
     */
    private lateinit var binding: WidgetTopArticleBinding
    /**
     * Replaced on every successful fetch. The bus subscribers are only created after it has been
     * assigned, and onInternetConnected checks isInitialized before reading it.
     */
    private lateinit var topArticlesAdapter: TopArticlesAdapter
    /**
     * Null means no polling is running. The start method only launches a job while this is null,
     * so cancelling must also reset it.
     */
    private var topArticlesJob: Job? = null

    /**
     * Keeps the dot indicator on the selected page. It is registered in initWidget and
     * unregistered in onDetachedFromWindow.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            Timber.d("WidgetViewTopArticle (${widget.name}) -> OnPageChangeCallback onPageSelected: $position")
            binding.layoutWidgetTopArticle.dotsIndicator.setCurrentPage(position)
        }
    }

    /**
     * Returns the part of the update interval still to wait. For example, with a 15 minute
     * interval (900000 ms) and a last check 300000 ms ago, the delay is 600000 ms. Once the
     * interval has fully passed, the delay is 0.
     */
    private fun calculateDelayInMillis(): Long {
        val timePastSinceLastCall = System.currentTimeMillis() - prefsHelper.getLastCheckTopArticlesWidget()
        Timber.d("WidgetViewTopArticle (${widget.name}) -> calculateDelayInMillis: time past after last call: $timePastSinceLastCall")
        return if (timePastSinceLastCall < (widget.updateIntervalInMinutes * 60 * 1000L)) {
            (widget.updateIntervalInMinutes * 60 * 1000L) - timePastSinceLastCall
        } else {
            0L
        }
    }

    /**
     * The null check allows at most one polling job. Callers that need a restart, such as a reload
     * or a reconnect, cancel first. A forced update ignores the stored timestamp and fetches at
     * once.
     */
    private fun startTopArticlesTaskAfterDelay(isForceUpdate: Boolean) {
        if (topArticlesJob == null) {

            val delay = if (isForceUpdate) 0L else calculateDelayInMillis()

            Timber.d("WidgetViewTopArticle (${widget.name}) -> startTopArticlesTaskAfterDelay: delay should be: $delay")

            topArticlesJob = startRepeatingJob(
                delay, widget.updateIntervalInMinutes * 60 * 1000L
            ) {
                Timber.d("WidgetViewTopArticle (${widget.name}) -> startTopArticlesTaskAfterDelay: Repeated task was called")
                getTopArticles()
            }
            Timber.d("WidgetViewTopArticle (${widget.name}) -> startTopArticlesTaskAfterDelay: task started")
        }
    }

    /**
     * Resetting to null after cancelling is what allows the next start call to pass the guard.
     */
    private fun cancelTopArticlesTask() {
        topArticlesJob?.cancel()
        topArticlesJob = null
    }

    /**
     * Runs inside the repeating job. The network call and the readable lookups happen on the job's
     * dispatcher, and only view updates switch to Main. The last-check timestamp is written after
     * both success and error, so a failed fetch also pushes the next scheduled delay forward.
     */
    private suspend fun getTopArticles() {
        Timber.d("WidgetViewTopArticle (${widget.name}) -> getTopArticles()")

        when (
            val topArticlesResponse = dataManager.getTopArticlesForRegion()
        ) {
            is NetworkResult.Success -> {
                // Articles without a title are dropped, so the pager and the dot count only
                // include titled ones.
                val articles = topArticlesResponse.data.filter {
                    !it.newsItemTitle.isNullOrEmpty()
                }
                for (a in articles) {
                    // Issue ids are turned into strings because the issue store and both buses
                    // identify issues by string id.
                    a.isReadable = dataManager.issueStore.isIssueReadable(a.issueId.toString())
                }
                withContext(Dispatchers.Main) {
                    Timber.d("WidgetViewTopArticle (${widget.name}) -> topArticlesResponse response: $articles")

                    initAdapter(articles)
                    updateLastUpdatedText()
                }
            }

            is NetworkResult.Error -> {
                withContext(Dispatchers.Main) {
                    Timber.d("WidgetViewTopArticle (${widget.name}) -> TopArticles Response error: ${topArticlesResponse.error.message}")

                    setLoadingIndicatorVisible(false)
                }
            }
        }
        prefsHelper.setLastCheckTopArticlesWidget(System.currentTimeMillis())
    }

    @MainThread
    private fun initAdapter(topArticlesList: List<TopArticlesResponse>) {
        Timber.d("WidgetViewTopArticle (${widget.name}) -> initAdapter")

        // A new adapter is built on every fetch and sized from the pager's current width and
        // height. This is why the first start is posted and visibility only starts polling once
        // the pager has a height.
        topArticlesAdapter = TopArticlesAdapter(
            dateUtil, binding.layoutWidgetTopArticle.viewPager2.width,
            binding.layoutWidgetTopArticle.viewPager2.height, topArticlesList
        ) {
            Timber.d("WidgetViewTopArticle (${widget.name}) -> Article: ${it.newsItemTitle} was clicked")

            // Each click launches on Default, so the handler returns at once. A readable issue
            // opens from the cache, aimed at the article's news item. Otherwise the issue is
            // fetched and shown in a bottom sheet.
            CoroutineScope(Dispatchers.Default).launch {
                if (it.isReadable) {
                    val data = IssueOpenMetaData(
                        newsItemId = it.newsItemId.toString()
                    )
                    issueOpenManager.openIssueFromCache(
                        it.issueId.toString(), data, issueOpenActivityHandler, null
                    )
                } else {
                    getIssueFromBackendById(it)
                }
            }
        }

        binding.layoutWidgetTopArticle.viewPager2.adapter = topArticlesAdapter
        // The page count follows the filtered list, so an empty result gives zero dots.
        binding.layoutWidgetTopArticle.dotsIndicator.setAmountOfPages(topArticlesAdapter.itemCount)

        setLoadingIndicatorVisible(false)

        // Called after every successful fetch. The subscribe method disposes the earlier
        // subscriptions, so only one of each stays active.
        subscribeToBuses()
    }

    @MainThread
    private fun subscribeToBuses() {
        DisposableUtils.dispose(issueReadableSubscription)
        issueReadableSubscription = rxIssueReadableBus.observeIssueId()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<String>() {
                override fun onNext(issueId: String) {
                    Timber.d("WidgetViewTopArticle (${widget.name}) -> RxIssueReadableBus -> issueId=$issueId")
                    // A single issue id becoming readable marks the matching articles readable, so
                    // their next click opens from the cache.
                    topArticlesAdapter.setIssueReadable(issueId, true)
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                }

                override fun onComplete() = Unit
            })
            .apply {
                // The safe call means that, when the base class has no composite, only the field
                // keeps a reference to the subscription.
                compositeDisposable?.add(this)
            }

        DisposableUtils.dispose(deletedStatusSubscription)
        deletedStatusSubscription = rxSendIssueDeletedStatusBus.stream
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<List<String>>() {
                override fun onNext(issueDeleted: List<String>) {
                    Timber.d("WidgetViewTopArticle (${widget.name}) -> RxSendIssueDeletedStatusBus onNext: $issueDeleted")

                    // Each deleted issue id marks its articles not readable, sending later clicks
                    // back to the backend path.
                    issueDeleted.forEach {
                        topArticlesAdapter.setIssueReadable(it, false)
                    }
                }

                override fun onError(e: Throwable) = Timber.e(e)

                override fun onComplete() = Unit
            })
            .apply {
                compositeDisposable?.add(this)
            }
    }

    /**
     * The widget passed in is kept by the subscriber only for its log output.
     */
    private fun registerForReload(widget: DashboardWidget) {
        Timber.d("WidgetViewTopArticle (${widget.name}) -> registerForReload ${widget.name}")

        DisposableUtils.dispose(reloadSubscription)
        // Any earlier reload subscription is disposed first, so a repeated registration does not
        // trigger duplicate reloads.
        reloadSubscription = rxRefreshDashboardWidgetBus.getStream().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io())
            .subscribeWith(ReloadSubscriber(widget)).apply {
                compositeDisposable?.add(this)
            }
    }

    private fun setLoadingIndicatorVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.layoutWidgetTopArticle.progressBar.visibility = View.VISIBLE
        } else {
            binding.layoutWidgetTopArticle.progressBar.visibility = View.GONE
        }
    }

    /**
     * The loading indicator is shown before the request and hidden in both the success and the
     * error branch.
     */
    private suspend fun getIssueFromBackendById(topArticlesResponse: TopArticlesResponse) {
        Timber.d("WidgetViewTopArticle (${widget.name}) -> getIssueFromBackendById()")

        withContext(Dispatchers.Main) {
            setLoadingIndicatorVisible(true)
        }

        when (val issueResponse = dataManager.getIssue(topArticlesResponse.issueId.toString())) {
            is NetworkResult.Success -> {
                Timber.d("WidgetViewTopArticle (${widget.name}) -> getIssueFromBackendById response: ${issueResponse.data}")

                withContext(Dispatchers.Main) {
                    showIssueBottomSheetFragment(topArticlesResponse, issueResponse.data)
                    setLoadingIndicatorVisible(false)
                }
            }

            is NetworkResult.Error -> {
                Timber.d("WidgetViewTopArticle (${widget.name}) -> getIssueFromBackendById Exception: ${issueResponse.error.message}")

                withContext(Dispatchers.Main) {
                    setLoadingIndicatorVisible(false)
                }
            }
        }
    }

    private fun showIssueBottomSheetFragment(
        topArticlesResponse: TopArticlesResponse, issueResponse: IssueResponse
    ) {
        Timber.d("WidgetViewTopArticle (${widget.name}) -> showIssueBottomSheetFragment")

        // The issue itself reaches the bottom sheet only through this bus. newInstance receives
        // just the title, the news item id and -1. The send happens before the fragment manager
        // check, so it is sent even when no sheet is shown.
        rxIssueResponseBus.send(issueResponse)
        // Without a dashboard callback there is no fragment manager, and the method returns
        // without showing anything.
        val childFragmentManager = (dashboardCallback?.get() as DashboardFragment?)?.childFragmentManager ?: return
        val bottomSheet = IssueBottomSheetFragment.newInstance(
            IssueBottomSheetFragment.IssueBottomSheetCaller.OTHER,
            topArticlesResponse.newsItemTitle, null, topArticlesResponse.newsItemId.toString(), -1
        )

        bottomSheet.showIfNotShown(childFragmentManager)
    }

    /**
     * Any running job is restarted. If articles are already shown, it resumes with the remaining
     * delay. Otherwise it fetches immediately so the empty widget fills.
     */
    override fun onInternetConnected() {
        super.onInternetConnected()

        binding.layoutWidgetNoInternet.tvNoInternetDescription.visibility = View.GONE
        Timber.d("WidgetViewTopArticle (${widget.name}) -> onInternetConnected in TopArticleWidget")

        cancelTopArticlesTask()
        if (::topArticlesAdapter.isInitialized && topArticlesAdapter.articles.isNotEmpty()) {
            startTopArticlesTaskAfterDelay(false)
        } else {
            startTopArticlesTaskAfterDelay(true)
        }
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()

        binding.layoutWidgetNoInternet.tvNoInternetDescription.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun updateLastUpdatedText() {
        val currentTime = SimpleDateFormat(
            "HH:mm", Locale.getDefault()
        ).format(System.currentTimeMillis())

        val lastUpdateText = context.getString(R.string.top_articles_last_updated)

        if (lastUpdateText.isNotEmpty()) {

            binding.layoutWidgetTopArticle.tvLastUpdate.text =
                context.getString(R.string.top_articles_last_updated, currentTime)
            binding.layoutWidgetTopArticle.tvLastUpdate.visibility = View.VISIBLE
        } else {
            binding.layoutWidgetTopArticle.tvLastUpdate.visibility = View.GONE
        }
    }

    @MainThread
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.layoutWidgetTopArticle.viewPager2.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    @MainThread
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Binds to this view itself, whose children come from the inflated layout.
        binding = WidgetTopArticleBinding.bind(this)
    }

    @MainThread
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        Timber.d("WidgetViewTopArticle (${widget.name}) -> onVisibilityChanged $visibility")

        // The layout editor preview has no injected dependencies, so it skips the polling logic.
        if (isInEditMode) return

        // A visible view whose pager is not laid out yet does not start polling. Any other
        // visibility stops polling, and a later start waits out the remaining interval instead of
        // forcing a fetch.
        if (visibility == View.VISIBLE) {
            // We use the ViewPager2 height to determine if we are on screen
            val isOnScreen = binding.layoutWidgetTopArticle.viewPager2.height > 0

            if (isOnScreen) {
                startTopArticlesTaskAfterDelay(false)
            }
        } else {
            cancelTopArticlesTask()
        }
    }

    /**
     * The base class is expected to store the widget, which the posted block reads back through
     * this.widget.
     */
    override fun initWidget(widget: DashboardWidget) {
        super.initWidget(widget)

        if (isInEditMode) return

        binding.layoutWidgetTopArticle.progressBar.visibility = View.VISIBLE

        binding.layoutWidgetTopArticle.viewPager2.registerOnPageChangeCallback(pageChangeCallback)

        // Posting delays the reload registration and the first forced fetch until after the
        // current message, so they run after initWidget has returned.
        post {
            registerForReload(this.widget)

            startTopArticlesTaskAfterDelay(true)
        }
    }

    /**
     * Only the top articles reload message restarts polling with a forced fetch. An empty Optional
     * and any other message are ignored.
     */
    private inner class ReloadSubscriber(private val widget: DashboardWidget) :
        DisposableSubscriber<Optional<String>>() {
        /**
         * An error ends the subscription, so no further reloads arrive until registerForReload
         * runs again.
         */
        override fun onError(t: Throwable) {
            setLoadingIndicatorVisible(false)
        }

        override fun onComplete() {}

        override fun onNext(message: Optional<String>) {
            message.ifPresent {
                when (it) {
                    MESSAGE_RELOAD_DASHBOARD_TOP_ARTICLES_WIDGET -> {
                        Timber.d("WidgetViewTopArticle (${widget.name}) -> RxRefreshDashboardWidget: $it for ${widget.name}")

                        setLoadingIndicatorVisible(true)

                        cancelTopArticlesTask()

                        startTopArticlesTaskAfterDelay(true)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Compared against the string carried by the refresh bus.
         */
        private const val MESSAGE_RELOAD_DASHBOARD_TOP_ARTICLES_WIDGET = "MESSAGE_RELOAD_DASHBOARD_TOP_ARTICLES_WIDGET"
    }
}
