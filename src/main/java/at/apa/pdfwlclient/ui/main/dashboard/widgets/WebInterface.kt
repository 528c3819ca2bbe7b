/*
 * Exposes three methods to JavaScript in a WebView through @JavascriptInterface. Each method logs
 * the call and forwards it to an optional callback, and a callback left null makes its method do
 * nothing. WebView calls these methods on a background thread, not the main thread.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import timber.log.Timber


class WebInterface(
    private val openInAppBrowser: ((url: String) -> Unit)? = null,
    private val closeCallback: (() -> Unit)? = null,
    private val openDocument: ((url: String?) -> Unit)? = null,
) {

    @android.webkit.JavascriptInterface
    fun openInternalWebBrowser(url: String) {
        Timber.v("WeekliWebInterface -> openInternalWebBrowser interface $url")
        openInAppBrowser?.invoke(url)
    }

    @android.webkit.JavascriptInterface
    fun openDocumentViewer(url: String?, identifier: Int, productType: Int) {
        Timber.v("WeekliWebInterface -> openDocumentViewer")
        openDocument?.invoke(url)
    }

    @android.webkit.JavascriptInterface
    fun closeDocumentViewer() {
        Timber.v("WeekliWebInterface -> closeDocumentViewer")
        closeCallback?.invoke()
    }

    companion object
}
