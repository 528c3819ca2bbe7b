/*
 * Prints a news item by loading its URL into an off-screen WebView. When the page finishes, a
 * print adapter named after the title and article is handed to the system PrintManager. Only one
 * WebView is held, so a new print call stops the previous load and replaces it. The print stats
 * event is logged as soon as loading starts, not when printing completes.
 */
package app.print

import android.content.Context
import android.print.PrintManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import at.apa.pdfwlclient.data.model.issue.NewsItem
import timber.log.Timber

class PrintHelper(private val statsManager: StatsManager) {

    private var webView: WebView? = null

    /**
     * prints the given news item with title, downloads document and opens print api
     */
    fun print(
        context: Context,
        webViewTitle: String?,
        url: String?,
        newsItem: NewsItem
    ) {
        // A null url returns before any WebView is created or any event is logged.
        if (url == null)
            return

        // For example, the title "Daily" and the article "Headline" give "Daily - Headline".
        val documentName = "$webViewTitle - ${newsItem.title}"
        Timber.v("PrintHelper -> print document \"%s\" with print api", documentName)
        if (webView != null) {
            Timber.v("PrintHelper -> stopLoading webview")
            webView?.stopLoading()
        }
        // A fresh WebView is created for each call, and the stopped one is simply dropped.
        webView = WebView(context)
        webView?.settings?.allowFileAccess = true
        webView?.webViewClient = PrintWebViewClient(documentName, context)
        webView?.loadUrl(url)

        statsManager.logEvent(
            StatsEvent(
                StatsEventType.ArticlePrint,
                issueId = newsItem.owningIssueId,
                articleId = newsItem.id
            )
        )
    }

    private inner class PrintWebViewClient(
        private val documentName: String,
        private val context: Context
    ) : WebViewClient() {
        /**
         * Returning false lets the WebView follow the link or redirect itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Timber.v("PrintHelper -> shouldOverrideUrlLoading $url")
            return false
        }

        override fun onPageFinished(view: WebView, url: String) {
            Timber.v("PrintHelper -> onPageFinished $url")
            val printAdapter =
                view.createPrintDocumentAdapter(documentName)
            val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            printManager.print(documentName, printAdapter, null)
            // Clears the reference so that the next print call has no finished load to stop.
            webView = null
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Errors are only logged here, and webView stays set.
            super.onReceivedError(view, request, error)
            Timber.v(
                "PrintHelper -> onReceivedError: view=$view, code=${error?.errorCode}, " +
                        "description=${error?.description}, request=${request?.url}"
            )
        }
    }
}
