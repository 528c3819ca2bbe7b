/*
 * Hosts a web authentication page in a WebView and reports the outcome to the caller as an
 * activity result. onCreate reads the URL, issue id and news item id from the intent extras, sets
 * up the toolbar and WebView, then initialises the injected web view client with them. The login,
 * voucher and billing callback methods each put the issue and news item ids into an Intent, set a
 * result code (3080, 3081 or 3085) and finish. A login error instead stores an extended URL and
 * reloads it in the same WebView. Results of the flow started from showEmptyState come back
 * through the launcher and reach onLoginSuccess.
 */
package at.apa.pdfwlclient.ui.authentification.webauth

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import at.apa.pdfwlclient.ui.BaseActivity
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.whitelabel.R
import app.billing.BillingManager
import app.billing.ReportCallbacks
import app.audio.bus.StringMessageBus
import app.callback.AuthDialogWebViewClient
import app.callback.SearchIssueListener
import app.config.AppConfig
import app.config.LoginHelper
import app.ui.binding.AuthActivityBinding
import app.datamanager.AuthFlowLauncher
import javax.inject.Inject
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.AppUtils
import app.util.makeActivitySnackbar
import app.util.UrlHelper
import timber.log.Timber

/**
 * Zeigt die Web-Authentifizierung in einem WebView an und liefert das Ergebnis an den Aufrufer zurück.
 */
class AuthActivity : BaseActivity(), SearchIssueListener, LoginHelper.LoginCallback, ReportCallbacks {

    /**
     * All injected fields are lateinit and only usable once activityComponent.inject has run in
     * onCreate.
     */
    @Inject
    lateinit var mAuthDialogWebViewClient: AuthDialogWebViewClient

    @Inject
    lateinit var mBillingManager: BillingManager

    @Inject
    lateinit var mUrlHelper: UrlHelper

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var mRxStringMessageBus: StringMessageBus

    @Inject
    lateinit var authViewManager: AuthFlowLauncher

    @Inject
    lateinit var assetsHelper: AppConfig

    /**
     * Assigned in onCreate, so any callback that touches the WebView must not run before then.
     */
    private lateinit var binding: AuthActivityBinding
    /**
     * Starts as the WEBVIEWURL extra and is overwritten by onLoginError, so a second error extends
     * the URL already carrying the first result.
     */
    private var webViewUrl: String? = null
    /**
     * Copied unchanged into every result Intent under BUNDLE_NEWSITEM_ID.
     */
    private var newsItemId:String? = null
    /**
     * Read back by onLoginSuccess; showSuccessMessage and triggerIssueOpening use their own
     * issueId parameter instead.
     */
    private var issueId: String? = null

    /**
     * Activity result launchers have to be registered before the activity reaches STARTED, which
     * is why this is a property initializer and not part of a later lifecycle step.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult ->
                onActivityResultForAppAuth(this, result)
            }

    // --------------------------------------------------------
    // region ///////////////// Normal activity overrides ///////////////////
    // --------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before setupWebView, which reads mAuthDialogWebViewClient and
        // assetsHelper.
        activityComponent.inject(this)
        binding = AuthActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // These keys must match the ones written by createIntent.
        webViewUrl = intent.getStringExtra("WEBVIEWURL")
        issueId = intent.getStringExtra("BUNDLE_ISSUE_ID")
        newsItemId = intent.getStringExtra("BUNDLE_NEWSITEM_ID")

        setupToolbar()
        setupWebView()

        Timber.d(
                "open AuthActivity with issueId " + issueId + ", newsItemId: " + newsItemId +
                        ", and url: " + webViewUrl
        )

        // Without a WEBVIEWURL extra the client is never initialised and nothing is loaded.
        webViewUrl?.let {
            mAuthDialogWebViewClient.init(binding.webView, it, this, issueId, newsItemId)
        }
    }

    /**
     * Only logs: the activity's intent is not replaced, so a relaunch through createIntent that
     * brings this instance to the front keeps the URL and ids read in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.i("## onNewIntent %s", AuthActivity::class.java.simpleName)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so the closing activity leaves with slide_out and the incoming screen
        // gets no enter animation.
        overridePendingTransition(0, R.anim.slide_out)
    }
    // --------------------------------------------------------
    // endregion ///////////////// Normal activity overrides ///////////////////
    // --------------------------------------------------------

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbarInclude.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Home icon and title are hidden so the tinted close icon is the only toolbar item.
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val upArrow: Drawable? = AppCompatResources.getDrawable(this, R.drawable.ic_close_24dp)
        upArrow?.let {
            DrawableCompat.setTint(
                it, resources.getColor(
                    R.color.toolbar_icon_tint,
                    this.theme
                )
            )
        }
        supportActionBar?.let { actionBar ->
            actionBar.setHomeAsUpIndicator(upArrow)
        }
    }

    // --------------------------------------------------------
    // region ///////////////// WEBVIEW ///////////////////
    // --------------------------------------------------------

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // The client is attached before onCreate calls init, so the first page load already goes
        // through it.
        binding.webView.webViewClient = this@AuthActivity.mAuthDialogWebViewClient
        binding.webView.webChromeClient = WebChromeClient()
        val webSettings = binding.webView.settings
        AppUtils.configureWebSettings(webSettings)

        // Removes the WebView markers from the default agent, e.g. "Mozilla/5.0 (Linux; Android X;
        // Device; wv) AppleWebKit/... Version/4.0 Chrome/... Mobile Safari/..." becomes
        // "Mozilla/5.0 (Linux; Android X; Device) AppleWebKit/... Chrome/... Mobile Safari/...".
        if (assetsHelper.isAuthactivityWebviewUseCustomUserAgent) {
            var userAgent = binding.webView.settings.userAgentString
            userAgent = userAgent.replace("; wv", "")
            userAgent = userAgent.replace(" Version/4.0", "")
            Timber.d("AuthActivity -> Use custom user agent: $userAgent")
            binding.webView.settings.userAgentString = userAgent
        }
    }
    // --------------------------------------------------------
    // endregion ///////////////// WEBVIEW ///////////////////
    // --------------------------------------------------------

    // --------------------------------------------------------
    // region ///////////////// Callbacks ///////////////////
    // --------------------------------------------------------
    override fun getViewContext(): Context {
        return this
    }

    override fun getContext2(): Context = this

    /**
     * onError2 and onBillingError share one path: the billing manager's callback is cleared first,
     * then the message is shown as a snackbar.
     */
    override fun onError2(errorMessage: String) = onBillingError(errorMessage)

    override fun onBillingError(errorMessage: String) {
        mBillingManager.clearCallback()
        showErrorMessage(errorMessage)
    }
// --------------------------------------------------------
// endregion ///////////////// Callbacks ///////////////////
// --------------------------------------------------------

    override fun showError(errorMessage: String) {
        makeActivitySnackbar(errorMessage).show()
    }

    private fun showErrorMessage(errorMessage: String) = showError(errorMessage)

    override fun showEmptyState() {
        // Starts a separate flow through resultLauncher; its result is handled by
        // onActivityResultForAppAuth, where only 3081 counts as success.
        authViewManager.launchJalsaNo(this, resultLauncher)
    }

    override fun hideLoading() {
        // Finishes without calling setResult, so unless a result was set earlier the caller
        // receives RESULT_CANCELED.
        finish()
    }

    override fun showSuccessMessage(issueId: String?, successMessage: String?) {
        Timber.d("AuthDialog.onVoucherConsumed($issueId, $successMessage)")

        // Payload is the prefix plus the text, e.g. "Danke" gives
        // "MESSAGE_ABOCODE_CONSUMED#Danke"; a null message is concatenated as "null".
        val messageAbocodeConsumed = "MESSAGE_ABOCODE_CONSUMED#" + successMessage
        mRxStringMessageBus.send(messageAbocodeConsumed)

        val data = Intent()
        data.putExtra("BUNDLE_ISSUE_ID", issueId)
        data.putExtra("BUNDLE_NEWSITEM_ID", newsItemId)
        // 3085 is used for the voucher-consumed case, with the issueId passed to this method and
        // not the field read from the intent.
        setResult(3085, data)
        finish()
    }


    override fun onResume() {
        super.onResume()
        // Logged on every resume, so coming back to the foreground, for example from the flow
        // started in showEmptyState, logs the view again.
        statsManager.logEvent(StatsEvent(StatsEventType.AuthenticationView))
    }

// --------------------------------------------------------
// region ///////////////// Billing ///////////////////
// --------------------------------------------------------

    override fun reportNewsIssue(issueId: String, newsItemId: String?) = triggerIssueOpening(issueId, newsItemId)

    /**
     * Result 3080 asks the caller to open the given issue; the billing callback is cleared before
     * the result is set.
     */
    override fun triggerIssueOpening(issueId: String, newsItemId: String?) {
        Timber.d("Billing -> triggerIssueOpening: issueId=$issueId, newsItemId=$newsItemId")
        mBillingManager.clearCallback()
        val data = Intent()
        data.putExtra("BUNDLE_ISSUE_ID", issueId)
        data.putExtra("BUNDLE_NEWSITEM_ID", newsItemId)
        setResult(3080, data)
        finish()
    }

    override fun openProductPurchase(
        issueId: String,
        newsItemId: String?,
        productId: String,
        isSubscription: Boolean
    ) {
        // The activity is passed twice together with the product and ids; it is also the
        // implementer of ReportCallbacks, whose methods receive the outcome.
        mBillingManager.launchPurchaseFlow(
                this, this, isSubscription, productId,
                issueId, newsItemId
        )
    }
// --------------------------------------------------------
// endregion ///////////////// Billing ///////////////////
// --------------------------------------------------------

// --------------------------------------------------------
// region ///////////////// --> CALLBACKS FROM AUTH DIALOG ///////////////////
// --------------------------------------------------------


    override fun onLoginSuccess() {
        Timber.d("onLoginSuccess")
        val data = Intent()
        data.putExtra("BUNDLE_ISSUE_ID", issueId)
        data.putExtra("BUNDLE_NEWSITEM_ID", newsItemId)
        // 3081 marks a successful login; the same path runs when the launched auth flow returns
        // 3081.
        setResult(3081, data)
        finish()
    }

    override fun onLoginError(
        aboResultCode: String,
        customerErrorMessage: String?,
        customErrorCode: String?
    ) {
        // The abo result code and the optional error texts are appended to the current URL and the
        // result is stored, so the page can show the error on reload.
        val url: String? = mUrlHelper.appendAboResult(webViewUrl, aboResultCode, customerErrorMessage, customErrorCode)
        webViewUrl = url

        // The stored URL is reloaded in the same WebView with the unchanged issue and news item
        // ids.
        url?.let {
            mAuthDialogWebViewClient
                    .init(binding.webView, it, this@AuthActivity, issueId, newsItemId)
        }
    }

    companion object {

        // --------------------------------------------------------
        // region ///////////////// ActivityLauncher ///////////////////
        // --------------------------------------------------------
        fun createIntent(
            context: Context,
            url: String,
            clickedIssueId: String?,
            newsItemId: String?
        ): Intent {
            // Bundle keys match the ones onCreate reads.
            val intent = Intent(context, AuthActivity::class.java)
            val bundle = Bundle()
            bundle.putString("WEBVIEWURL", url)
            bundle.putString("BUNDLE_NEWSITEM_ID", newsItemId)
            bundle.putString("BUNDLE_ISSUE_ID", clickedIssueId)
            intent.putExtras(bundle)

            // With REORDER_TO_FRONT an existing AuthActivity in the task is moved to the front
            // instead of a new instance being created.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            return intent
        }

        /**
         * Any result code other than 3081 is only logged and leaves the activity open; the log
         * text names IssueBottomSheetFragment.tag.
         */
        private fun onActivityResultForAppAuth(authActivity: AuthActivity, result: ActivityResult) {
            Timber.i(
                    "onActivityResult (activityResultForOpeningAppAuth) in ${IssueBottomSheetFragment.tag}" +
                            " (${result.resultCode},${result.data}"
            )
            // 3081: Login erfolgreich
            if (result.resultCode == 3081) {
                authActivity.onLoginSuccess()
            }
        }

        // --------------------------------------------------------
        // endregion ///////////////// ActivityLauncher ///////////////////
        // --------------------------------------------------------
    }
}
