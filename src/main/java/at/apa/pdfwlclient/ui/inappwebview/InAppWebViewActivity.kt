/*
 * Shows one URL in a WebView, with toolbar items for going back, going forward, refreshing and
 * opening the page externally. onCreate inflates the layout, injects dependencies, attaches the
 * presenter and sets up the view. It then reads the extras written by createIntent and loads the
 * URL, adding a Bearer header when requested. Each navigation goes through the WebViewClient,
 * which handles internal-link schemes, offers other URLs to urlHelper and loads them itself only
 * when urlHelper declines. A failed host lookup sets needsReload, which the connectivity callbacks
 * use to show the offline view and later reload once.
 */
package at.apa.pdfwlclient.ui.inappwebview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.callback2.MainNavigator
import app.config.AppConfig
import app.config.PreferencesHelper
import app.datamanager.AuthFlowLauncher
import app.datamanager.DataManager
import app.injection.PodcastPresenter
import app.injection.PodcastView
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperUrl
import app.ui.binding.ActivityInAppWebViewBinding
import app.util.AppUtils
import app.util.UrlHelper
import app.util.ViewUtils
import app.util.unescapeXml
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroActivity
import at.apa.pdfwlclient.ui.search.SearchActivity
import at.apa.pdfwlclient.whitelabel.R
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Locale
import javax.inject.Inject
import timber.log.Timber

class InAppWebViewActivity : BaseActivity(), PodcastView, MainNavigator {
    @Inject
    lateinit var assetsHelper: AppConfig

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var viewUtil: ViewUtils

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var urlHelper: UrlHelper

    @Inject
    lateinit var inAppWebViewPresenter: PodcastPresenter

    @Inject
    lateinit var authViewManager: AuthFlowLauncher

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    private lateinit var binding: ActivityInAppWebViewBinding

    /**
     * Set in setUpWebView and handed to urlHelper.resolveInAppBrowserAction, so the callee reaches
     * this activity as a MainNavigator only through a weak reference.
     */
    private var activityRef: WeakReference<MainNavigator>? = null

    /**
     * True hides the open-external menu item in onPrepareOptionsMenu.
     */
    private var simpleWebView: Boolean = false

    /**
     * Set only by a host-lookup error; it makes onNoInternetConnection show the offline view and
     * onInternetConnected reload once before clearing it.
     */
    private var needsReload = false

    private var authHeaderType: String? = null

    /**
     * The unescaped start URL; if it is empty, nothing is loaded and onResume tracks nothing.
     */
    private var url: String = ""

    /**
     * Registered as a property initializer so it exists before the activity is created, as
     * AndroidX requires; results reach only ActivityResultLogger.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            ActivityResultLogger())

    /**
     * Needs the inflated binding; the up arrow it enables is handled as android.R.id.home in
     * onOptionsItemSelected.
     */
    private fun setUpActionBar() {
        val toolbar = binding.toolbarLayout.toolbar

        setSupportActionBar(toolbar)

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Applies the shared AppUtils settings, then database, focus, default caching, file access and
     * third-party cookies, and installs a client that routes every navigation; activityRef stays
     * null until this runs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setUpWebView() {
        activityRef = WeakReference(this)
        val settings: WebSettings = binding.inappWebView.settings
        AppUtils.configureWebSettings(settings)
        settings.databaseEnabled = true
        settings.setNeedInitialFocus(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.allowFileAccess = true
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(binding.inappWebView, true)

        binding.inappWebView.webViewClient = object : WebViewClient() {
            // Any history change rebuilds the menu, so onPrepareOptionsMenu can update the back
            // and forward items.
            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                invalidateOptionsMenu()
                super.doUpdateVisitedHistory(view, url, isReload)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Timber.d("$tag -> InAppWebViewClient -> onPageFinished: url=$url")

                super.onPageFinished(view, url)

                view?.requestFocus()
                view?.onResume()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Timber.d("$tag -> InAppWebViewClient -> onPageStarted: url=$url")

                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?) {
                super.onReceivedError(view, request, error)

                Timber.d("$tag -> InAppWebViewClient -> onReceivedError: ${error?.errorCode}, ${error?.description}")

                // Only a failed DNS lookup counts as offline. needsReload must be set first,
                // because onNoInternetConnection shows the offline view only when it is true.
                if (error?.errorCode == ERROR_HOST_LOOKUP) {
                    needsReload = true

                    onNoInternetConnection()
                }
            }

            override fun shouldInterceptRequest(view: WebView?,
                request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?,
                request: WebResourceRequest?): Boolean {
                Timber.d("$tag -> InAppWebViewClient -> shouldOverrideUrlLoading: ${request?.url}")

                val url = request?.url

                if (url != null) {
                    val requestedUrl = url.toString()

                    if (requestedUrl.startsWithIgnoreCase("MPS.openLinkInternal://?") ||
                        requestedUrl.startsWithIgnoreCase("MPS.openLinkInternalSimple://?")) {
                        Timber.w("$tag -> InAppWebViewClient: Open internal url action - opening in same web view")
                        url.getQueryParameter("url")?.let {
                            view?.loadUrl(it)
                        }
                    } else if (requestedUrl.startsWithIgnoreCase("MPS.openLinkInternal://") ||
                        requestedUrl.startsWithIgnoreCase("MPS.openLinkInternalSimple://")) {
                        Timber.w("$tag -> InAppWebViewClient: v5 open internal url action - ignoring")
                    } else {
                        val context = binding.root.context

                        // True means urlHelper took the URL as an action; false means an ordinary
                        // page, which is loaded in this view.
                        if (urlHelper.resolveInAppBrowserAction(context,
                                activityRef,
                                requestedUrl)) {
                            Timber.d("$tag -> InAppWebViewClient: action valid! $url")
                        } else {
                            Timber.d("$tag -> InAppWebViewClient redirect: $url")

                            view?.loadUrl(requestedUrl)
                        }
                    }
                }

                // Always true, so the WebView never navigates by itself; each URL is loaded
                // explicitly, handed to urlHelper or dropped.
                return true
            }
        }

        binding.inappWebView.webChromeClient = WebChromeClient()
    }

    // Compares both strings lower-cased with the default locale
    private fun String.startsWithIgnoreCase(urlPrefix: String): Boolean = this.toLowerCase(Locale.getDefault()).startsWith(
        urlPrefix.toLowerCase(Locale.getDefault()),
        false,
    )

    override fun openSearch(searchTerm: String) {
        SearchActivity.start(this@InAppWebViewActivity, searchTerm, null, null)
    }

    override fun openChannelAnchor(channelId: String?, anchor: String?) {
        // E.g. channel "c1" and anchor "a" give "MESSAGE_GOTOLIVECONTENT;c1;a"; a null value
        // appears as the text "null".
        rxStringMessageBus.send("MESSAGE_GOTOLIVECONTENT;$channelId;$anchor")
        finish()
    }

    override fun openFenlaTro(fenlaTroRowConfigId: Int,
        title: String?,
        openWithDashboardConfig: Boolean) {
        FenlaTroActivity.start(this, fenlaTroRowConfigId, title, openWithDashboardConfig, false)
    }

    private fun showMessage(message: String) = showSnackbarText(message)

    override fun showError(errorMessage: String) {
        if (errorMessage.isNotEmpty()) {
            showMessage(errorMessage)
        }
    }

    override fun showSuccess(successMessage: String) {
        showMessage(successMessage)
    }

    override fun openUri(uri: Uri) {
        authViewManager.handleDeepLink(this, resultLauncher, uri)
    }

    override fun showEmptyState() {
        rxStringMessageBus.send("MESSAGE_GOTOMYISSUES")
        finish()
    }

    /**
     * Also serves the refresh menu item, and it reloads the current page, not the start URL.
     */
    override fun showContent() {
        Timber.d("$tag -> reload() from MPS.reload - reloading page ${binding.inappWebView.url}")

        binding.inappWebView.reload()
    }

    override fun openIssuePage(issueId: String?,
        pageId: String?,
        newsItemId: String?,
        mutationShortCut: String?,
        date: String?,
        pagePosition: Int) {
    }

    override fun openChannel(channelId: String?) {
        // For null, isEmpty() yields null, which is not false, so null and "" both give the bare
        // message; "c1" gives "MESSAGE_GOTONEWSTICKER;c1".
        val messageBusMessage = if (channelId?.isEmpty() != false) {
            "MESSAGE_GOTONEWSTICKER"
        } else {
            "MESSAGE_GOTONEWSTICKER;$channelId"
        }

        rxStringMessageBus.send(messageBusMessage)
        finish()
    }

    override fun openPodcast(podcastUrl: String) {
        inAppWebViewPresenter.loadPodcast(podcastUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInAppWebViewBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // Injection must come before attachView and the setup below, which use the injected
        // helpers.
        activityComponent.inject(this)
        inAppWebViewPresenter.attachView(this)

        setUpActionBar()
        setUpWebView()

        // These keys must match createIntent; a missing url becomes "" and nothing loads.
        simpleWebView = intent.getBooleanExtra("BUNDLE_WEBVIE_SIMPLE", false)
        url = intent.getStringExtra("WEBVIEWURL")?.unescapeXml() ?: ""
        authHeaderType = intent.getStringExtra("BUNDLE_WEBVIEW_AUTH_HEADER_TYPE")

        if (url.isNotEmpty()) {
            // The header path needs type "Bearer" and a stored token; any other case loads the URL
            // plainly.
            if (authHeaderType == bearerType && preferencesHelper.oauth2AccessToken.isNotEmpty()) {
                Timber.d("$tag -> authHeaderType=$authHeaderType -> load url with oAuth2AccessToken $url")
                lifecycleScope.launch {
                    // The token is read again inside the callback, so the value left after the
                    // check is used. E.g. "abc" sends "Authorization: Bearer abc". lifecycleScope
                    // cancels this if the activity is destroyed first.
                    dataManager.checkOAuth2AccessTokenForWebViewHeader(loginHelper = loginHelper) {
                        if (preferencesHelper.oauth2AccessToken.isNotEmpty()) {
                            val additionalHttpHeaders = mapOf(Pair("Authorization",
                                "$bearerType ${preferencesHelper.oauth2AccessToken}"))

                            binding.inappWebView.loadUrl(url, additionalHttpHeaders)
                        } else {
                            Timber.d("$tag -> load url without accessToken: $url")
                            binding.inappWebView.loadUrl(url)
                        }
                    }
                }
            } else {
                Timber.d("$tag -> load url $url")

                binding.inappWebView.loadUrl(url)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_inappwebview, menu)

        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        inAppWebViewPresenter.detachView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.menu_showexternal -> {
                // Opens the start URL, not the page now shown.
                urlHelper.openExternalUrl(this, url)

                true
            }

            R.id.menu_refresh -> {
                showContent()

                true
            }

            R.id.menu_back -> {
                // Does nothing without history in that direction, but still reports the item as
                // handled.
                if (binding.inappWebView.canGoBack()) {
                    binding.inappWebView.goBack()
                }

                true
            }

            R.id.menu_forward -> {
                if (binding.inappWebView.canGoForward()) {
                    binding.inappWebView.goForward()
                }

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        viewUtil.tintMenuIcons(this, menu, R.color.toolbar_icon_tint)
        viewUtil.updateNavigationButtons(binding.inappWebView, menu)

        // Otherwise the item keeps the visibility it was inflated with.
        if (simpleWebView || !assetsHelper.isInappWebviewShowsOpenexternalButton) {
            viewUtil.setMenuItemVisible(menu.findItem(R.id.menu_showexternal), false)
        }

        return true
    }

    override fun onResume() {
        super.onResume()

        if (url.isNotEmpty()) {
            // Runs on every resume, so each return to this screen counts as another OpenWebsite
            // event.
            statsManager.trackEvent(StatsWrapperUrl(StatsEventType.OpenWebsite, null, url))
        }
    }

    override fun onInternetConnected() {
        super.onInternetConnected()

        // Reloads only after a host-lookup failure; the offline view is hidden after a delay of
        // 1000 in either case.
        if (needsReload) {
            needsReload = false

            binding.inappWebView.reload()
        }

        viewUtil.setViewVisibleDelayed(binding.noConnectionLayout.noConnectionView, false, 1000)
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()

        // Shown only after a failed lookup, not on every connectivity loss.
        if (needsReload) {
            binding.noConnectionLayout.noConnectionView.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Log prefix, also used by ActivityResultLogger.
         */
        val tag: String = InAppWebViewActivity::class.java.simpleName

        private val bearerType = "Bearer"

        /**
         * Intent for opening in web view.
         *
         * @param context The current context
         * @param isSimpleWebView If true, the external browser button is hidden
         * @param url The url to load
         * @param authHeaderType Authorization header type; 'Bearer' loads the url with the OAuth2 access token
         *
         * @return The intent to use for [Context.startActivity]
         */
        fun createIntent(context: Context,
            isSimpleWebView: Boolean = false,
            url: String? = null,
            authHeaderType: String? = null): Intent {
            // Null url or authHeaderType are stored as null and read back as absent.
            val intent = Intent(context, InAppWebViewActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("BUNDLE_WEBVIE_SIMPLE", isSimpleWebView)
            bundle.putString("WEBVIEWURL", url)
            bundle.putString("BUNDLE_WEBVIEW_AUTH_HEADER_TYPE", authHeaderType)

            intent.putExtras(bundle)

            return intent
        }
    }
}
