/*
 * Shows a dashboard widget as a configured web page that reloads on reconnection and on
 * refresh-bus messages, and passes the page's navigation requests on to the dashboard.
 * onFinishInflate creates the binding, and initWidget creates dashboardWebViewClient and webView,
 * which the connectivity handlers, showContent and ReloadObserver depend on. A posted runnable
 * hands the web view to the client and subscribes to the refresh bus. onPaidContentAllowed opens a
 * URL that must first be stored with setUrlActionToBeOpened.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.TextView
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.ui.inappwebview.WeekliActivity
import at.apa.pdfwlclient.views.fullscreenvideowebview.FullScreenVideoWebView
import at.apa.pdfwlclient.whitelabel.R
import app.audio.bus.RefreshDashboardBus
import app.config.PreferencesHelper
import app.dashboard.DashboardWebViewClient
import dashboard.PlaceholderRetryListener
import app.ui.binding.WebViewWidgetBinding
import app.callback2.MainNavigator
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperWidget
import app.util.DisposableUtils
import app.util.UrlHelper
import app.util.ViewUtils
import java.lang.ref.WeakReference
import java.util.Optional
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import timber.log.Timber

class WidgetViewWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WidgetView(context, attrs, defStyleAttr), PlaceholderRetryListener, MainNavigator {
    @Inject
    lateinit var urlHelper: UrlHelper

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var rxRefreshDashboardWidgetBus: RefreshDashboardBus

    @Inject
    lateinit var viewUtil: ViewUtils

    @Inject
    lateinit var preferencesHelper: PreferencesHelper
    
    private lateinit var webView: FullScreenVideoWebView
    private lateinit var dashboardWebViewClient: DashboardWebViewClient
    /**
     * Disposed before each new subscription in registerForReload, so repeated initWidget calls
     * keep only one active bus subscription.
     */
    private var reloadSubscription: Disposable? = null
    /**
     * Written by setUrlActionToBeOpened and read by onPaidContentAllowed; it is not cleared after
     * use, so a later call opens the same URL again.
     */
    private var urlActionToBeOpened: String? = null
    /**
     * Filled in onMeasure and only used for the log line and the developer size overlay.
     */
    private var measuredWidth = 0
    private var measuredHeight = 0
    private lateinit var binding: WebViewWidgetBinding

    protected override fun onFinishInflate() {
        super.onFinishInflate()
        // The binding exists only for inflated views, and the connectivity handlers need it for
        // the no-connection placeholder.
        binding = WebViewWidgetBinding.bind(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initWidget(widget: DashboardWidget) {
        super.initWidget(widget)
        // In the layout editor nothing is configured, so the lateinit client and web view stay
        // unset.
        if (isInEditMode) {
            return
        }
        // The client receives the widget through a WeakReference, so it does not keep this view
        // reachable on its own.
        dashboardWebViewClient = DashboardWebViewClient(urlHelper, widget, WeakReference(this))
        webView = findViewById<FullScreenVideoWebView>(R.id.webview)
        webView.setWebViewClient(dashboardWebViewClient)
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setSupportZoom(false)
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT)
        webView.getSettings().setDomStorageEnabled(true)
        webView.getSettings().setSafeBrowsingEnabled(false)

        // Weekli widgets also allow script-opened windows, media autoplay without a gesture and
        // third-party cookies. They get a JavaScript bridge named "WeekliWebInterface", whose
        // callback starts WeekliActivity with the received "documentUrl" as an extra.
        if (widget.isWeekliWidget()) {
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false)

            CookieManager.getInstance().apply {
                setAcceptThirdPartyCookies(webView, true)
            }

            webView.addJavascriptInterface(
                WebInterface { documentUrl ->
                    val bundle = Bundle().apply {
                        putString("documentUrl", documentUrl)
                    }

                    val intent = Intent(context, WeekliActivity::class.java).apply {
                        putExtras(bundle)
                    }

                    context.startActivity(intent)
                }, "WeekliWebInterface"
            )
        }

        // Posting defers this work until the message queue runs it after the current layout pass.
        // The logged and shown size normally comes from an onMeasure call that has already
        // happened.
        post {
            dashboardWebViewClient.setWebView(webView)

            registerForReload(widget)
            Timber.v("WidgetViewWebView (" + widget.name + ") -> onMeasure POST: w=" + measuredWidth + ", h=" + measuredHeight)

            if (APAWlApp.Companion.isMpsDevVersion() || preferencesHelper.isDeveloperMode) {
                findViewById<FrameLayout>(R.id.measurement).setVisibility(VISIBLE)
                // The overlay text is width then height, e.g. "360x200", and appears only in the
                // development build or developer mode.
                findViewById<TextView>(R.id.tv_measurement).setText(measuredWidth.toString() + "x" + measuredHeight)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // MeasureSpec.getSize returns the size the parent offers whatever the spec mode, so these
        // values can differ from the final measured size.
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    protected override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        // The placeholder replaces the page only when the client has recorded a load error, so a
        // page that loaded fine stays visible while offline.
        if (dashboardWebViewClient.hasError) {
            binding.noConnection.container.setVisibility(VISIBLE)
            webView.setVisibility(INVISIBLE)
        }
    }

    protected override fun onInternetConnected() {
        super.onInternetConnected()
        // After an error, the error flag is cleared and the current URL reloads while the web view
        // stays invisible. The placeholder is changed through setViewVisibleDelayed with a 500 ms
        // delay.
        if (dashboardWebViewClient.hasError) {
            webView.setVisibility(INVISIBLE)
            dashboardWebViewClient.setHasError(false)
            dashboardWebViewClient.loadCurrentUrl()
            viewUtil.setViewVisibleDelayed(binding.noConnection.container, false, 500)
        }
    }

    override fun showPlaceholder() {
        // This reuses the offline path, so it does nothing unless the client has a load error.
        onNoInternetConnection()
    }

    /**
     * Each navigator call goes to dashboardCallback cast to MainNavigator. A missing or cleared
     * callback makes the call a no-op, but a target of another type throws ClassCastException.
     */
    override fun showEmptyState() {
        (dashboardCallback?.get() as MainNavigator?)?.showEmptyState()
    }

    override fun showContent() {
        // This reloads whatever URL the web view currently shows, unlike the bus path, which asks
        // the client to load its current URL.
        Timber.v("WidgetViewWebView (" + widget.name + ") -> reload() from MPS.reload - reloading page " + webView.getUrl())
        webView.reload()
    }

    override fun showError(errorMessage: String) {
        (dashboardCallback?.get() as MainNavigator?)?.showError(errorMessage)
    }

    override fun openChannel(channelId: String?) {
        (dashboardCallback?.get() as MainNavigator?)?.openChannel(channelId)
    }

    override fun openChannelAnchor(channelId: String?, anchor: String?) {
        (dashboardCallback?.get() as MainNavigator?)?.openChannelAnchor(channelId, anchor)
    }

    override fun openSearch(searchTerm: String) {
        (dashboardCallback?.get() as MainNavigator?)?.openSearch(searchTerm)
    }

    override fun openFenlaTro(fenlaTroRowConfigId: Int, title: String?, openWithDashboardConfig: Boolean) {
        (dashboardCallback?.get() as MainNavigator?)?.openFenlaTro(fenlaTroRowConfigId, title, openWithDashboardConfig)
    }

    override fun showSuccess(successMessage: String) {
        (dashboardCallback?.get() as MainNavigator?)?.showSuccess(successMessage)
    }

    override fun openPodcast(podcastUrl: String) {
        if ((dashboardCallback?.get() as MainNavigator?) != null) {
            (dashboardCallback?.get() as MainNavigator?)?.openPodcast(podcastUrl)
        }
    }

    override fun openUri(uri: Uri) {
        if ((dashboardCallback?.get() as MainNavigator?) != null) {
            (dashboardCallback?.get() as MainNavigator?)?.openUri(uri)
        }
    }

    override fun openIssuePage(issueId: String?, pageId: String?, newsItemId: String?, mutationShortCut: String?, date: String?, pagePosition: Int) {
        (dashboardCallback?.get() as MainNavigator?)?.openIssuePage(issueId, pageId, newsItemId, mutationShortCut, date, pagePosition)
    }

    override fun onPaidContentAllowed() {
        // The local copy lets the null check smart-cast, because the mutable property itself
        // cannot be smart-cast.
        val urlActionToBeOpened = this.urlActionToBeOpened
        if (urlActionToBeOpened != null) {
            if (urlHelper.resolveInAppBrowserAction(context, dashboardCallback, urlActionToBeOpened, widget.isWeekliWidget())) {
                statsManager.logEvent(StatsWrapperWidget(StatsEventType.DashboardWebWidgetPerformURLAction, widget.getName(), urlActionToBeOpened))
                if (urlHelper.isInAppBrowserLink(urlActionToBeOpened)) {
                    urlHelper.trackDashboardWidgetLink(Uri.parse(urlActionToBeOpened).getQueryParameter("url"), widget.getName())
                }
            } else {
                // probably an external link so open it in the inAppBrowser...
                Timber.w("WidgetViewWebView (" + widget.name + ") -> openPaidContent: no valid mps-action: " + urlActionToBeOpened)

                // Unresolved URLs are tracked as-is and opened in the in-app browser with the
                // widget's auth header type.
                urlHelper.trackDashboardWidgetLink(urlActionToBeOpened, widget.getName())
                urlHelper.openInternalUrlInAppBrowser(context, urlActionToBeOpened, false, widget.isWeekliWidget(), widget.authHeaderType)
            }
        } else {
            Timber.w("WidgetViewWebView (" + widget.name + ") -> openPaidContent - Url to be opened must be set before by calling #setUrlActionToBeOpened")
        }
    }

    fun setUrlActionToBeOpened(url: String?) {
        this.urlActionToBeOpened = url
    }

    private fun registerForReload(widget: DashboardWidget) {
        Timber.v("WidgetViewWebView (" + widget.name + ") -> registerForReload")
        DisposableUtils.dispose(reloadSubscription)
        // The stream is subscribed on the io scheduler and delivered on the main thread, where the
        // web view may be touched. The subscription is also added to compositeDisposable, if one
        // exists, so it ends with the widget's other subscriptions.
        reloadSubscription = rxRefreshDashboardWidgetBus.getStream().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(ReloadObserver(widget, this))
        if (reloadSubscription != null) {
            compositeDisposable?.add(reloadSubscription!!)
        }
    }

    /**
     * Holds a strong reference to the view for as long as the subscription lives.
     */
    private class ReloadObserver(private final val widget: DashboardWidget, private final val view: WidgetViewWebView) : DisposableSubscriber<Optional<String>>() {
        override fun onNext(message: Optional<String>) {
            this.onMessage(message)
        }

        fun onMessage(message: Optional<String>) {
            // Empty messages are ignored. The plain reload message reloads every web widget, while
            // the location variant reloads only widgets that need location.
            if (message.isPresent) {
                val isReload = message.get() == "MESSAGE_RELOAD_DASHBOARD_WEBWVIEW_WIDGET"
                if (isReload) {
                    Timber.v("WidgetViewWebView (" + widget.name + ") -> RxRefreshDashboardWidgetBus: " + message.get())
                    view.dashboardWebViewClient.loadCurrentUrl()
                } else {
                    if (widget.isNeedsLocation && message.get() == "MESSAGE_RELOAD_DASHBOARD_WEBWVIEW_WIDGET_WITHLOCATION") {
                        Timber.v("WidgetViewWebView (" + widget.name + ") -> RxRefreshDashboardWidgetBus: " + message.get())
                        view.dashboardWebViewClient.loadCurrentUrl()
                    }
                }
            }
        }

        /**
         * Errors and completion are ignored. After either one the stream delivers nothing more, so
         * no reloads happen until registerForReload subscribes again.
         */
        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }
    }

    companion object
}
