/*
 * Shows a dashboard widget that fetches an RSS feed and pages through its articles in an
 * auto-scrolling ViewPager2 with a page indicator. A load resolves the widget's URL, downloads and
 * parses the XML on the io scheduler, then hands the list to the adapter on the main thread. Loads
 * start when connectivity returns with an empty adapter, when a reload message arrives on the
 * dashboard bus, or on re-attach after a detach cut a load short. A tap stores the article and
 * asks for a paid-content check, and onPaidContentAllowed then opens it. The binding is created in
 * onFinishInflate and the adapter in initWidget, and the other methods assume both already exist.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.whitelabel.R
import app.ui.binding.WidgetRssFeedBinding
import app.rss.RssArticle
import app.rss.RssParser
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperRssWidget
import app.stats.StatsWrapperWidget
import app.audio.bus.RefreshDashboardBus
import app.config.PreferencesHelper
import app.util.UrlHelper
import app.util.AppUtils
import app.util.DisposableUtils
import app.util.ViewUtils
import app.lorsanix.UserAgentInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.util.Optional
import javax.inject.Inject
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.Glide
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.rx.observer.ResourceSubscriber

class WidgetViewRssFeed @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : WidgetView(context, attrs, defStyleAttr) {

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var urlHelper: UrlHelper

    @Inject
    lateinit var viewUtil: ViewUtils

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    @Inject
    lateinit var rxRefreshDashboardWidgetBus: RefreshDashboardBus

    private lateinit var binding: WidgetRssFeedBinding
    private lateinit var viewPagerAdapter: ArticleWidgetAdapter
    private var refreshDisposable: Disposable? = null
    private var feedDisposable: Disposable? = null
    /**
     * True only when onDetachedFromWindow disposed a load that was still running, so
     * onAttachedToWindow knows to start it again.
     */
    private var feedLoadCancelled: Boolean = false
    /**
     * Width and height taken from the last onMeasure specs, shown only in the developer
     * measurement label.
     */
    private var measuredWidth: Int = 0
    private var measuredHeight: Int = 0

    /**
     * Holds the tapped article between onArticleClick and onPaidContentAllowed, and is cleared
     * once that callback has handled it.
     */
    private var clickedArticle: RssArticle? = null

    override fun initWidget(widget: DashboardWidget) {
        super.initWidget(widget)

        // Layout previews stop here, so the adapter and the page callback are never set up in edit
        // mode.
        if (isInEditMode) {
            return
        }

        viewPagerAdapter = ArticleWidgetAdapter(widget.isFullSizeImage, viewUtil, this::onArticleClick)

        // The logo comes from a remote URL if it is set and the context is a valid activity, else
        // from a non-zero drawable resource, else the text title is shown.
        if (!TextUtils.isEmpty(widget.logoUrl) && AppUtils.isValidActivityContext(binding.content.rssLogo.context)) {
            setRssLogoVisible(true)
            val request = Glide.with(binding.content.rssLogo.context).load(widget.logoUrl)
            request.into(binding.content.rssLogo)
        } else if (widget.logoDrawable != 0) {
            setRssLogoVisible(true)
            binding.content.rssLogo.setImageResource(widget.logoDrawable)
        } else {
            setRssLogoVisible(false)
        }

        binding.content.autoScrollPager.pager.registerOnPageChangeCallback(pageChangeListener)
        // Posting defers the label until after layout, so onMeasure has already stored the sizes;
        // the same call also subscribes to reload messages.
        post(::updateMeasurementLabel)
    }

    private fun onArticleClick(article: RssArticle) {
        // Articles with an empty link are ignored and leave clickedArticle unchanged.
        if (article.link.isNotEmpty()) {
            clickedArticle = article
            checkPaidContentAccess(article.paidContentType)
        }
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        // The overlay appears only when nothing has loaded, so articles that are already shown
        // stay visible while offline.
        if (viewPagerAdapter.isEmpty()) {
            binding.noConnection.noConnectionOverlay.visibility = View.VISIBLE
        }
    }

    override fun onInternetConnected() {
        super.onInternetConnected()
        // Fades the overlay out over 1000 ms and loads only when the adapter is empty; feeds
        // already shown are not fetched again here.
        if (viewPagerAdapter.isEmpty()) {
            viewUtil.animateVisibility(binding.noConnection.noConnectionOverlay, false, 1000)
            loadFeed()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.content.autoScrollPager.pager.unregisterOnPageChangeCallback(pageChangeListener)
        // Only a disposable that was still active counts as a cancelled load, so a load that had
        // already finished is not repeated on re-attach.
        feedDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                feedLoadCancelled = true
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (feedLoadCancelled) {
            feedLoadCancelled = false
            loadFeed()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = WidgetRssFeedBinding.bind(this)
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Keeps the indicator in step with swipes and with auto-scroll.
            binding.content.pageIndicator.setSelectedPage(position)
        }
    }

    @SuppressLint("CheckResult")
    private fun loadFeed() {
        Timber.d("parseRssUrl: " + widget.name)
        val observable: Single<List<RssArticle>> = urlHelper.getWidgetUrl(widget)
                .flatMap(::createFeedSingle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
        // Disposing the previous subscription means a reload that comes in mid-load replaces the
        // earlier request, and only one result reaches showArticles.
        DisposableUtils.dispose(feedDisposable)
        // Errors are only logged, and the adapter keeps whatever it showed before.
        feedDisposable = observable.subscribe(::showArticles) { e: Throwable ->
            Timber.e(e, "WidgetViewRssFeed (${widget.name}) -> loadFeed error: ${e.message}")
        }
    }

    private fun createFeedSingle(url: String): Single<List<RssArticle>> {
        // Single.create runs the blocking download on the subscribing thread, which is the io
        // scheduler set in loadFeed.
        return Single.create { emitter -> parseRssWidgetXml(url, emitter) }
    }

    private fun parseRssWidgetXml(url: String, emitter: SingleEmitter<List<RssArticle>>) {
        // Stays empty if the response fails, has no body, or throws an IOException or
        // XmlPullParserException, so those cases still emit success with an empty list. Other
        // exceptions leave the create block and reach loadFeed's error handler instead.
        var result = emptyList<RssArticle>()
        try {
            val request = Request.Builder().url(url).build()
            // Builds a new client for each call with the app's user-agent interceptor, and
            // execute() blocks until the response arrives.
            val response = OkHttpClient
                    .Builder()
                    .addInterceptor(UserAgentInterceptor.createWithAppName(context))
                    .build().newCall(request).execute()

            if (response.isSuccessful) {
                response.body?.string()?.let {
                    val rssParser = RssParser()
                    result = rssParser.parse(it)
                }
            } else {
                Timber.d("WidgetViewRssFeed (${widget.name}) -> parseRssWidgetXml response unsuccessful: $response")
                // Only the failed response is closed here, and its body is never read.
                response.close()
            }
        } catch (e: IOException) {
            Timber.e(e, "WidgetViewRssFeed (${widget.name}) -> parseRssWidgetXml error: ${e.message}")
        } catch (e: XmlPullParserException) {
            Timber.e(e, "WidgetViewRssFeed (${widget.name}) -> parseRssWidgetXml error: ${e.message}")
        }
        emitter.onSuccess(result)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showArticles(result: List<RssArticle>) {

        viewPagerAdapter.setArticles(result)
        // The adapter is attached again after each new list, and the indicator gets one page per
        // article; an empty result sets zero pages.
        binding.content.autoScrollPager.pager.setAdapter(viewPagerAdapter)
        binding.content.pageIndicator.setAmountOfPages(result.size)

        if (widget.isFullSizeImage) {
            // Make RSS Feeds Title Text white in Fullsize Image Mode
            binding.content.rssTitle.setTextColor(ContextCompat.getColor(context, R.color.white))

            // Pins the pager to all four edges of its parent and zeroes its margins, so in
            // full-size mode the images fill the whole widget with the white title drawn over
            // them.
            val parent = (binding.content.autoScrollPager.parent as ConstraintLayout)
            val set = ConstraintSet()
            set.clone(parent)
            set.connect(binding.content.autoScrollPager.id, ConstraintSet.TOP, parent.id, ConstraintSet.TOP, 0)
            set.connect(binding.content.autoScrollPager.id, ConstraintSet.BOTTOM, parent.id, ConstraintSet.BOTTOM, 0)
            set.connect(binding.content.autoScrollPager.id, ConstraintSet.RIGHT, parent.id, ConstraintSet.RIGHT, 0)
            set.connect(binding.content.autoScrollPager.id, ConstraintSet.LEFT, parent.id, ConstraintSet.LEFT, 0)
            set.applyTo(parent)
            val param = binding.content.autoScrollPager.layoutParams as ConstraintLayout.LayoutParams
            param.setMargins(0, 0, 0, 0)
            binding.content.autoScrollPager.layoutParams = param
        }

        // The delay is given in seconds and converted to milliseconds, for example 5 gives 5000
        // ms. Zero leaves auto-scroll as it was, and a touch stops scrolling.
        if (widget.autoscrollEverySeconds != 0) {
            binding.content.autoScrollPager.setAutoScrollDelay(widget.autoscrollEverySeconds * 1000L)
            binding.content.autoScrollPager.setAutoScrollEnabled(true)
            binding.content.autoScrollPager.setStopWhenTouch(true)
        }
    }

    private fun registerForReload(widget: DashboardWidget) {

        Timber.d("## registerForReload ${widget.name}")

        // initWidget can run more than once, and this dispose stops subscriptions from piling up.
        DisposableUtils.dispose(refreshDisposable)
        refreshDisposable = rxRefreshDashboardWidgetBus.getStream()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ResourceSubscriber<Optional<String>>() {
                    override fun onComplete() {}
                    override fun onError(e: Throwable) {
                        Timber.e(e)
                    }

                    override fun onNext(message: Optional<String>) {
                        // Any other bus message, or an empty Optional, is ignored.
                        if (message.isPresent && message.get() == "MESSAGE_RELOAD_DASHBOARD_RSS_WIDGET") {
                            Timber.d("WidgetViewRssFeed (${widget.name}) -> RxRefreshDashboardWidget: ${message.get()}")
                            loadFeed()
                        }
                    }

                })
        // Added to the base class's composite disposable when it exists, so it is disposed
        // together with the widget's other subscriptions.
        refreshDisposable?.let { compositeDisposable?.add(it) }
    }

    override fun onPaidContentAllowed() {

        clickedArticle?.let {

            // If the link resolves to an in-app browser action, only URL-action stats are logged.
            // For in-app browser links the target in the url query parameter is tracked as well.
            if (urlHelper.resolveInAppBrowserAction(context, dashboardCallback, it.link)) {

                Timber.d("Rss shouldOverrideUrlLoading: action valid! %s", it.link)
                statsManager.logEvent(
                        StatsWrapperWidget(
                                StatsEventType.DashboardRssWidgetPerformURLAction,
                                widget.name,
                                it.link))

                if (urlHelper.isInAppBrowserLink(it.link)) {

                    // extract actual URL from intern URL, ignoring browser action params
                    urlHelper.trackDashboardWidgetLink(Uri.parse(it.link).getQueryParameter("url"), widget.name)
                }
            } else {

                // Null channel title, guid and title are logged as empty strings, while the link
                // is always present because onArticleClick rejects empty links.
                statsManager.logEvent(
                        StatsWrapperRssWidget(StatsEventType.DashboardRSSWidgetOpenItem,
                                it.channelTitle ?: "",
                                widget.url,
                                it.guid ?: "",
                                it.title ?: "",
                                it.link,
                                widget.name))

                // The link is trimmed of leading and trailing whitespace and control characters
                // (all chars up to ' ') and normalized off the main thread. The browser is then
                // opened on Main, because it needs the UI context.
                CoroutineScope(Dispatchers.IO).launch {
                    val normalizedUrl: String? = urlHelper.getGeneralUrl(it.link.trim { char -> char <= ' ' })
                    withContext(Dispatchers.Main) {
                        urlHelper.openInternalUrlInAppBrowser(context, normalizedUrl, true, authHeaderType = widget.authHeaderType)
                    }
                }
            }
        } ?: Timber.w("The clicked article must be set before the authorized check.")
        // Cleared on every path so a later callback with no new tap cannot reopen the same
        // article.
        clickedArticle = null
    }

    private fun setRssLogoVisible(visible: Boolean) {
        // Title and logo are never visible together; INVISIBLE rather than GONE keeps the space of
        // the hidden view in the layout.
        if (visible) {
            binding.content.rssTitle.visibility = View.INVISIBLE
            binding.content.rssLogo.visibility = View.VISIBLE
        } else {
            binding.content.rssTitle.visibility = View.VISIBLE
            binding.content.rssLogo.visibility = View.INVISIBLE
        }
    }

    private fun updateMeasurementLabel() {
        registerForReload(widget)
        Timber.d(
                "onMeasure POST " + "WidgetViewRssFeed(${widget.name}): w=${measuredWidth}, h=${measuredHeight}")

        // The label is shown only in developer builds or when developer mode is switched on in
        // preferences.
        if (APAWlApp.isDeveloperBuild() || preferencesHelper.isDeveloperMode()) {
            findViewById<FrameLayout>(R.id.measurement).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_measurement).text =
                    context.getString(
                            R.string.dashboard_measurement,
                            measuredWidth,
                            measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // These are the spec sizes given by the parent, not the final measured size; an exact 1080
        // px width spec stores 1080 whatever super then decides.
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object
}
