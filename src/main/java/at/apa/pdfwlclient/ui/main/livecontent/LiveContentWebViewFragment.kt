/*
 * Shows one live content channel in a WebView that is created in code. onCreate reads the channel
 * and the anchor back from the arguments that newInstance stored. onViewCreated runs the first
 * load, and the pager calls the reload methods later. Each load picks either the not-authorized
 * URL or the channel URL, has UrlHelper build the final address on an IO thread, and loads that
 * address into the web view on the main thread. Only one load subscription is kept: each new load,
 * and onDestroyView, dispose the previous one.
 */
package at.apa.pdfwlclient.ui.main.livecontent

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import app.config.LoginHelper
import app.util.DisposableUtils
import app.util.UrlHelper
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import livechannel.LiveContentChannel
import timber.log.Timber

/**
 * One page of the live content pager: the channel's web page, or its not-authorized page while a
 * channel that needs a login is opened without one.
 */
class LiveContentWebViewFragment : MainBaseFragment() {

    /**
     * Set by component.inject in onCreate. loadChannel asks it to turn a channel URL and an anchor
     * into the address that is loaded.
     */
    @Inject
    lateinit var urlHelper: UrlHelper

    /**
     * loadChannel asks it for the login state, which decides whether a channel that needs a login
     * gets its not-authorized page.
     */
    @Inject
    lateinit var loginHelper: LoginHelper

    /**
     * Assigned in onCreate from the arguments. title and loadChannel read it, so both need
     * onCreate to have run first.
     */
    private lateinit var channel: LiveContentChannel
    /**
     * Empty when the arguments carry no anchor.
     */
    private var anchor: String = ""
    /**
     * Set in onCreateView and cleared in onDestroyView. The null-safe calls on it cover the time
     * when there is no view.
     */
    private var webView: WebView? = null
    /**
     * The load in flight, if any. It is disposed before each new load and in onDestroyView.
     */
    private var loadSubscription: Disposable? = null

    /**
     * The pager's adapter reads it before onCreate, so it falls back to the channel in the
     * arguments.
     */
    override val dialogTag: String
        get() = "MAIN_LIVECONTENT_" + (if (::channel.isInitialized) channel.id else (arguments?.getSerializable(BUNDLE_CHANNEL) as? LiveContentChannel)?.id)

    /**
     * Reads channel, so this must not be read before onCreate.
     */
    override val title: String?
        get() = channel.description

    companion object {
        private const val BUNDLE_CHANNEL = "BUNDLE_LIVECONTENT_CHANNEL"
        private const val BUNDLE_ANCHOR = "BUNDLE_LIVECONTENT_ANCHOR"

        /**
         * Stores the channel as a Serializable and the anchor as a String, under the keys that
         * onCreate reads back.
         */
        fun newInstance(channel: LiveContentChannel, anchor: String): LiveContentWebViewFragment {
            val fragment = LiveContentWebViewFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(BUNDLE_CHANNEL, channel)
                putString(BUNDLE_ANCHOR, anchor)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)
        arguments?.also {
            // From API 33 on, the typed getter is used and a missing channel raises an
            // IllegalStateException. Below API 33, the cast throws when the value is missing.
            channel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(BUNDLE_CHANNEL, LiveContentChannel::class.java) ?: error("Live content channel must not be null")
            } else {
                it.getSerializable(BUNDLE_CHANNEL) as LiveContentChannel
            }
            anchor = it.getString(BUNDLE_ANCHOR) ?: ""
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The web view fills the whole page, with JavaScript and DOM storage on. The plain
        // WebViewClient keeps link navigation inside this view instead of handing it to another
        // app.
        val view = WebView(requireContext())
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = WebViewClient()
        webView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The preselected anchor applies to the first load only.
        loadChannel(anchor)
        anchor = ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing first keeps a pending result away from the web view that is destroyed next.
        DisposableUtils.dispose(loadSubscription)
        webView?.destroy()
        webView = null
    }

    private fun loadChannel(anchor: String?) {
        // Example: a channel that needs a login and has a not-authorized URL shows that URL while
        // logged out, and its own URL once logged in. If its not-authorized URL is empty,
        // channel.url is loaded even when logged out.
        val url = if (channel.isLoginrequired && !loginHelper.isLoggedIn() && channel.notAuthorizedUrl.isNotEmpty()) {
            channel.notAuthorizedUrl
        } else {
            channel.url
        }
        Timber.d("LiveContent -> loadChannel ${channel.id}, anchor=$anchor")
        // Drops the previous load, so an older, slower result cannot replace this one.
        DisposableUtils.dispose(loadSubscription)
        // Errors are only logged, so the web view keeps whatever page it showed before.
        loadSubscription = urlHelper.getLiveContentUrl(url, anchor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe(
                { fullUrl -> webView?.loadUrl(fullUrl) },
                { error -> Timber.e(error, "LiveContent -> loadChannel ${channel.id} error: ${error.message}") }
            )
    }

    /**
     * Reloads without an anchor, so after a login the check in loadChannel now picks the channel
     * URL.
     */
    fun reloadForLogin() {
        loadChannel(null)
    }

    /**
     * After a logout, the same check switches a channel that needs a login back to its
     * not-authorized page.
     */
    fun reloadForLogout() {
        loadChannel(null)
    }

    /**
     * A null anchor is handed on to UrlHelper as it is.
     */
    fun reloadForAnchor(anchor: String?) {
        loadChannel(anchor)
    }

    /**
     * Public, because the pager forwards the visibility of its current page.
     */
    public override fun onShowFragment() {
        super.onShowFragment()
        // Resumes the web view while the page is shown; onHideFragment pauses it again.
        webView?.onResume()
    }

    public override fun onHideFragment() {
        super.onHideFragment()
        webView?.onPause()
    }
}
