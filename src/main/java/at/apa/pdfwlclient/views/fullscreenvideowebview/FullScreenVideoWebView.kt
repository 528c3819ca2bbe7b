package at.apa.pdfwlclient.views.fullscreenvideowebview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import timber.log.Timber

/**
 * Web view whose page videos can go full screen. The full screen video view is laid over the
 * activity's decor view; both views carry tags, so the host can find them and call exitFullScreen.
 */
class FullScreenVideoWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {

    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    init {
        tag = "FullScreenVideoWebView"
        webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                val decorView = findActivity()?.window?.decorView as? ViewGroup
                // A second request while one video is full screen, or no activity to show it in,
                // is refused.
                if (customView != null || decorView == null) {
                    callback.onCustomViewHidden()
                    return
                }
                Timber.v("FullScreenVideoWebView -> onShowCustomView")
                view.tag = "FullScreenVideoWebView_CustomView"
                customView = view
                customViewCallback = callback
                decorView.addView(
                    view,
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                )
            }

            override fun onHideCustomView() {
                removeCustomView()
            }
        }
    }

    /**
     * Leaves full screen: removes the video view and tells the page it is hidden.
     */
    fun exitFullScreen() {
        Timber.v("FullScreenVideoWebView -> exitFullScreen")
        val callback = customViewCallback
        removeCustomView()
        callback?.onCustomViewHidden()
    }

    private fun removeCustomView() {
        customView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        customView = null
        customViewCallback = null
    }

    private fun findActivity(): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }
}
