package at.apa.pdfwlclient.util.articlereader

import android.webkit.JavascriptInterface
import android.webkit.WebView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Runs a page function and waits for its result. The page hands the result back through
 * setValue, which WebView calls on its own bridge thread, so the caller's thread can wait for it.
 * It must be added to the web view under interfaceName.
 */
class SynchronousJavascriptInterface {

    val interfaceName = "SynchronousJavascriptInterface"

    @Volatile
    private var latch: CountDownLatch? = null

    @Volatile
    private var returnValue: String? = null

    /**
     * Returns the function's result as a string: empty when the page script throws, null when no
     * answer arrives within the timeout.
     */
    fun getJSValue(webView: WebView, jsFunction: String): String? {
        val currentLatch = CountDownLatch(1)
        latch = currentLatch
        returnValue = null
        webView.loadUrl(
            "javascript:window.$interfaceName.setValue((function(){try{return $jsFunction+\"\";}catch(js_eval_err){return '';}})());"
        )
        try {
            if (!currentLatch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Timber.w("SynchronousJavascriptInterface -> no result for $jsFunction")
            }
        } catch (e: InterruptedException) {
            Timber.w(e, "SynchronousJavascriptInterface -> interrupted while waiting for $jsFunction")
        }
        return returnValue
    }

    @JavascriptInterface
    fun setValue(value: String?) {
        returnValue = value
        latch?.countDown()
    }

    companion object {
        private const val TIMEOUT_MS = 1000L
    }
}
