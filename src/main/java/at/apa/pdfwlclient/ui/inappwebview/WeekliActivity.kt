/*
 * Shows a full-screen WebView that loads the URL passed in the intent's "documentUrl" extra, with
 * JavaScript, DOM storage and autoplay turned on. Page script gets a bridge object whose two
 * callbacks either open a URL through the injected UrlHelper or close the activity.
 */
package at.apa.pdfwlclient.ui.inappwebview

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.CookieManager
import app.ui.binding.WeekliBinding
import app.util.UrlHelper
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WebInterface
import javax.inject.Inject

class WeekliActivity: BaseActivity() {

    lateinit var binding: WeekliBinding

    @Inject
    lateinit var urlHelper: UrlHelper

    companion object

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = WeekliBinding.inflate(layoutInflater)
        // Injection fills the lateinit urlHelper, which the bridge lambda below reads later.
        getActivityComponent().inject(this)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.mediaPlaybackRequiresUserGesture = false
        // Exposes WebInterface to page JavaScript under the name "WeekliWebInterface".
        binding.webView.addJavascriptInterface(
            WebInterface({ url ->
                urlHelper.openInternalUrlDefaults(this, url, true)
            }, {
                finish()
            }),
            "WeekliWebInterface"
        )
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)
        // If the extra is missing, nothing is loaded and the WebView stays blank.
        intent.getStringExtra("documentUrl")?.let { binding.webView.loadUrl(it) }
    }
}
