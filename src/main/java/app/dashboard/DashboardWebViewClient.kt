/*
 * Drives a dashboard widget's WebView. It asks UrlHelper for the widget's URL, loads it on the
 * main thread, and then decides which navigations the WebView handles itself and which go to the
 * widget. setWebView must be called first, because it stores the WebView that loadCurrentUrl loads
 * into. pageFinished and hasError are public state the widget can read. A host lookup failure
 * shows the widget's placeholder, and a reload link shows its content again.
 */
package app.dashboard

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.UrlHelper
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewWebView
import java.lang.ref.WeakReference
import java.util.Locale
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class DashboardWebViewClient(
        private val urlHelper: UrlHelper,
        private val dashboardWidget: DashboardWidget,
        private val widgetViewWebViewWeakReference: WeakReference<WidgetViewWebView>
) : WebViewClient() {
    /**
     * lateinit, so loadCurrentUrl's callback throws if it runs before setWebView has stored a
     * view.
     */
    private lateinit var webView: WebView
    private var currentUrl: String? = null
    /**
     * Cleared when a new URL arrives and set in onPageFinished. While it is false, link loads stay
     * in the WebView; once it is true, they go to the widget.
     */
    var pageFinished = false
    var hasError = false

    /**
     * JvmName avoids a JVM signature clash with the setter Kotlin generates for the public
     * hasError var.
     */
    @JvmName("setHasErrorCall")
    fun setHasError(error: Boolean) {
        hasError = error
    }

    fun setWebView(webView: WebView) {
        this.webView = webView
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Loading starts only here or on an explicit loadCurrentUrl call, and always after the
        // WebView is stored.
        loadCurrentUrl()
    }

    @SuppressLint("CheckResult")
    fun loadCurrentUrl() {
        // The subscription is not kept. A failure only logs a warning and leaves the WebView as it
        // was.
        urlHelper.getLocationWidgetUrl(dashboardWidget)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe({ url: String ->
                    pageFinished = false
                    // pageFinished was reset just above, so redirects during this load stay in the
                    // WebView until onPageFinished fires.
                    currentUrl = url
                    currentUrl?.let { webView.loadUrl(it) }
                }, { throwable: Throwable ->
                    Timber.w(throwable, "DashboardWebViewClient -> loadCurrentUrl: could not get widget URL for ${dashboardWidget.name}")
                })
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        Timber.v("DashboardWebViewClient -> onPageFinished: $url")
        // The WebView becomes visible only after a page finishes. Setting pageFinished then hands
        // later link clicks to the widget.
        view.visibility = View.VISIBLE
        pageFinished = true
    }

    override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
    ) {
        super .onReceivedError(view, request, error)

        Timber.w(
                """DashboardWebViewClient -> onReceivedError: ${dashboardWidget.name}, errorCode=${error.errorCode}, description=${error.description}"""
        )

        // host could not be resolved, e.g. while offline
        if (error.errorCode == ERROR_HOST_LOOKUP) {
            // Only host lookup failures set hasError and swap in the placeholder; other error
            // codes are only logged.
            hasError = true
            widgetViewWebViewWeakReference.get()?.showPlaceholder()
        }
    }

    override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        // HTTP errors are logged only and do not set hasError or change the widget.
        Timber.w("DashboardWebViewClient -> onReceivedHttpError: ${dashboardWidget.name}, reasonPhrase=${errorResponse.reasonPhrase}, statusCode=${errorResponse.statusCode}, request=${request.url}")
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()
        Timber.v("DashboardWebViewClient -> shouldOverrideUrlLoading: $url")
        url?.let {
            if (it.lowercase(Locale.getDefault()).contains("MPS.reload://".lowercase(Locale.getDefault()))) {
                widgetViewWebViewWeakReference.get()?.showContent()
                return true
            }
        }

        // once the page is loaded, links are handed to the widget instead of the web view
        if (pageFinished) {
            // The widget is held weakly; if it is gone, the link is still consumed and nothing
            // opens. url can be null when the request is null.
            widgetViewWebViewWeakReference.get()?.apply {
                setUrlActionToBeOpened(url)
                checkPaidContentAccess(dashboardWidget.paidContentType)
            }
            return true
        }
        // Returning false lets the WebView load the URL itself, as it does before the first page
        // has finished.
        return false
    }
}
