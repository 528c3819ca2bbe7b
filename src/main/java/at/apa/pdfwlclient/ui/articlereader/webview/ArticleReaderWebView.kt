package at.apa.pdfwlclient.ui.articlereader.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import timber.log.Timber

/**
 * Web view of one article reader page. The pages are local html files driven by their own
 * scripts, so JavaScript and file access are on.
 */
@SuppressLint("SetJavaScriptEnabled")
class ArticleReaderWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {

    init {
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
    }

    /**
     * Pauses every audio and video element of the page, for example when the page is left.
     */
    fun pauseMedia() {
        Timber.v("ArticleReaderWebView -> pauseMedia: $tag")
        loadUrl("javascript:(function(){var m=document.querySelectorAll('video,audio');for(var i=0;i<m.length;i++){m[i].pause();}})()")
    }
}
