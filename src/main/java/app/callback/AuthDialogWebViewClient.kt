/*
 * Intercepts the custom "MPS.*://" URL actions that an authentication page raises inside a WebView
 * and turns each into app work: login, OAuth handling, voucher redemption, purchases, mail,
 * external links, statistics or closing. init2 must run first: it stores the WebView, the page
 * URL, the issue and news item IDs and a weakly held listener, then loads the page.
 * shouldOverrideUrlLoading later reads that stored state. The three login actions first read the
 * app-auth flag from the stored subscription settings on a background thread, then run one of two
 * branches on the main thread. Any URL that matches no action is loaded into the stored WebView.
 */
package app.callback

import android.annotation.SuppressLint
import android.content.Context
import android.net.UrlQuerySanitizer
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import app.config.LoginHelper
import app.dao.AboSettingsDao
import app.datamanager.DataManager
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperUrl
import app.stats.StatsWrapperVoucherCode
import app.util.DateUtil
import app.util.SanitizingUrlQuerySanitizer
import app.util.UrlHelper
import app.util.logVerbose
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.RetrofitException
import at.apa.pdfwlclient.exceptions.InvalidUrlActionException
import at.apa.pdfwlclient.ui.authentification.webauth.AuthActivity
import at.apa.pdfwlclient.whitelabel.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class AuthDialogWebViewClient(
    private val context: Context,
    private val dataManager: DataManager,
    private val loginHelper: LoginHelper,
    private val statsManager: StatsManager,
    private val dateUtil: DateUtil,
    private val urlHelper: UrlHelper,

    private val aboSettingsDao: AboSettingsDao
) : WebViewClient() {

    /**
     * URL loaded by loadPendingUrl; an InvalidUrlActionException during OAuth handling replaces it
     * with an error URL built from its current value.
     */
    private var htmlFile: String? = null
    private var webView: WebView? = null
    private var issueId: String? = null
    private var newsItemId: String? = null
    /**
     * Held weakly so this client does not keep the listener alive; every use goes through get()
     * and silently does nothing once the reference is cleared.
     */
    private var callback: WeakReference<SearchIssueListener>? = null


    @SuppressLint("CheckResult")
    private fun checkAppAuthEnabled(enabled: () -> Unit, notEnabled: () -> Unit) {
        // The settings read runs on the io scheduler and the result is delivered on the main
        // thread, so both branch lambdas may touch the UI.
        Single.fromCallable { queryAppAuthEnabled() }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A null result is treated like false and runs the notEnabled branch.
                if (it == true) {
                    enabled()
                } else notEnabled()
            }
    }

    private fun queryAppAuthEnabled(): Boolean? {
        // Yields false when there are no settings or the flag is null, so callers only see true,
        // false or the stored flag; getAboSettings is called up to three times.
        return if (aboSettingsDao.getAboSettings() != null && aboSettingsDao.getAboSettings()?.isAppAuthEnabled() != null) {
            aboSettingsDao.getAboSettings()?.isAppAuthEnabled()
        } else {
            false
        }
    }

    private fun startsWithIgnoreCase(url: String, urlPrefix: String): Boolean {
        return url.lowercase(Locale.getDefault()).startsWith(urlPrefix.lowercase(Locale.getDefault()))
    }

    private fun loadPendingUrl() {
        // Does nothing until init2 has stored both a page and a WebView.
        htmlFile?.let { webView?.loadUrl(it) }
    }


    /**
     * Delegates unchanged to init2.
     */
    fun init(webView: WebView, htmlFile: String, callback: SearchIssueListener, clickedIssueId: String?, newsItemId: String?) =
        init2(webView, htmlFile, callback, clickedIssueId, newsItemId)

    fun init2(webView: WebView, htmlFile: String, callback: SearchIssueListener, clickedIssueId: String?, newsItemId: String?) {
        this.htmlFile = htmlFile
        this.webView = webView
        this.issueId = clickedIssueId
        this.newsItemId = newsItemId
        this.callback = WeakReference(callback)
        Timber.d("AuthActivity -> init() htmlFile: $htmlFile")
        loadPendingUrl()  //Load Auth WebView
    }


    @SuppressLint("CheckResult")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

        val uri = Uri.parse(url)
        val logger = Timber
        logVerbose(logger, "AuthActivity -> shouldOverrideUrlLoading: $uri")

        // The branches here run the opposite way to openOauthLogin: with app auth enabled this
        // action is reported as unsupported, and the login runs only when it is not enabled.
        if (startsWithIgnoreCase(url, "MPS.checkAboUserAndLogin://")) {
            checkAppAuthEnabled({
                callback?.get()?.showError(
                    context.getString(R.string.error_urlaction_not_supported)
                        .format("MPS.checkAboUserAndLogin://")
                )
            }, {
                val aboNumber = uri.getQueryParameter("aboNo")
                val aboPassword = uri.getQueryParameter("aboPassword")

                // read aboToken through a sanitizer that accepts long values
                val sanitizer = SanitizingUrlQuerySanitizer()
                // Only aboToken goes through this sanitizer; the other parameters are read
                // straight from the Uri, and getValue yields null when aboToken is absent.
                sanitizer.registerParameter("aboToken", UrlQuerySanitizer.IllegalCharacterValueSanitizer(2047))
                sanitizer.parseUrl(uri.toString())
                val refreshToken = sanitizer.getValue("aboToken")

                logVerbose(logger, "AuthActivity -> checkAboUserAndLogin - aboNo: $aboNumber, refreshToken present: ${refreshToken != null}")

                // The SSO token is saved whenever present, even if the credential check below then
                // skips verification.
                uri.getQueryParameter("tokenSSO")
                    ?.let {
                        logVerbose(logger, "AuthActivity -> checkAboUserAndLogin - tokenSSO received")
                        loginHelper.saveSsoToken(it)
                    }

                // Verification needs aboNo plus a password or a token; for example
                // "aboNo=123&aboToken=abc" verifies with a null password, while "aboNo=123" alone
                // does nothing.
                if (aboNumber != null && (aboPassword != null || refreshToken != null)) {
                    // The verification needs the listener as an AuthActivity; a cleared reference
                    // skips it.
                    val activity = callback?.get() as AuthActivity?
                    if (activity != null) {
                        loginHelper.verifyUserOnBackend(activity, aboNumber, aboPassword, refreshToken)
                    }
                }
            })
        } else if (startsWithIgnoreCase(url, "MPS.checkAboUserAndOauthLogin://")) {
            checkAppAuthEnabled({
                callback?.get()?.showError(
                    context.getString(R.string.error_urlaction_not_supported)
                        .format("MPS.checkAboUserAndOauthLogin://")
                )
            }, {
                try {
                    val activity = callback?.get() as AuthActivity?
                    if (activity != null) {
                        loginHelper.handleOAuth2UrlAction(uri, activity)
                    }
                } catch (e: InvalidUrlActionException) {
                    // The error page is built from the current page URL and loaded at once in
                    // place of the auth page.
                    htmlFile?.let {
                        htmlFile = urlHelper.buildErrorUrl(it, null, e.message, null)
                        loadPendingUrl()
                    }
                }
            })
        } else if (startsWithIgnoreCase(url, "MPS.openOauthLogin://")) {
            // When app auth is enabled this shows the listener's empty state; otherwise the action
            // is reported as unsupported.
            checkAppAuthEnabled({
                callback?.get()?.showEmptyState()
            }, {
                callback?.get()?.showError(
                    context.getString(R.string.error_urlaction_not_supported)
                        .format("MPS.openOauthLogin://")
                )
            })
        }
        // Consume voucher from Auth-Screen
        else if (startsWithIgnoreCase(url, "MPS.consumeVoucher://")) {
            // A missing parameter becomes an empty string, which only logs a warning below.
            val voucherCode = uri.getQueryParameter("voucherCode") ?: ""
            if (voucherCode.length > 0) {
                 // The network call runs off the main thread, so this method returns, and logs its
                 // stats event, before the voucher result is known.
                 CoroutineScope(Dispatchers.IO).launch {
                     // Copied to a local so the null check and the call see the same value; a null
                     // or empty ID redeems the voucher without an issue.
                     val currentIssueId = issueId
                     val temp = if (currentIssueId.isNullOrEmpty()) {
                         Timber.d("AuthActivity -> consumeVoucher -> No issueId available, calling " +
                                 "consumeVoucher($voucherCode)")
                         dataManager.consumeVoucher(voucherCode)
                     } else {
                         Timber.d("AuthActivity -> consumeVoucher -> issueId available, calling " +
                                 "consumeVoucherForIssue($voucherCode, $issueId)")
                         dataManager.consumeVoucherForIssue(voucherCode, currentIssueId)
                     }
                         // Success logs a redeem event and shows the message on the main thread;
                         // other result types fall through to the error check below.
                         when(temp) {
                             is NetworkResult.Success -> {
                                 val data = temp.data

                                 Timber.d("AuthActivity -> consumeVoucher: onCompleted issueId: $issueId")
                                 statsManager.logEvent(StatsWrapperVoucherCode(StatsEventType.AboCodeRedeem, voucherCode))

                                 withContext(Dispatchers.Main) {
                                     callback?.get()?.showSuccessMessage(issueId, data.getVoucherSuccessMessage(context, dateUtil))
                                 }
                             }
                             else -> {}
                         }

                         when(temp) {
                             is NetworkResult.Error -> {
                                 // The error is cast to RetrofitException before parsing, and the
                                 // parsed message is shown on the main thread.
                                 val errorMessage = dataManager.apaExceptionHandler.parseErrorResponse(temp.error as RetrofitException)

                                 withContext(Dispatchers.Main) {
                                 callback?.get()?.showError(errorMessage)

                                 Timber.e(temp.error, "AuthActivity -> consumeVoucher error")
                                 }

                             }
                             else -> {}
                         }
                 }

            } else {
                Timber.w("AuthActivity -> consumeVoucher -> VoucherCode empty")
            }
        }
        else if (startsWithIgnoreCase(url, "MPS.openLinkExternal://")) {
            // The whole action URL, scheme included, is passed to openExternalUrl.
            urlHelper.openExternalUrl(context, url)
        }
        else if(startsWithIgnoreCase(url, "MPS.buyAndroidProduct://"))
        {
            val productId = uri.getQueryParameter("productId")
            Timber.d("AuthActivity -> Billing -> SingleIssue: issueId:$issueId, productId: $productId")

            // A purchase needs both a stored issue ID and a non-empty productId; for example
            // "productId=" or no issue ID only hides the loading indicator.
            issueId?.let { currentIssueId ->
                if (productId != null && productId.length > 0) {
                    callback?.get()?.openProductPurchase(currentIssueId, newsItemId, productId, false)
                } else {
                    callback?.get()?.hideLoading()
                    Timber.w("AuthActivity -> Billing productId in shouldOverrideUrlLoading EMPTY!")
                }
            } ?: run {
                callback?.get()?.hideLoading()
                Timber.w("AuthActivity -> Billing issueId in shouldOverrideUrlLoading EMPTY!")
            }
        }
        else if(startsWithIgnoreCase(url, "MPS.buyAndroidSubscription://"))
        {
            val productId = uri.getQueryParameter("productId")
            Timber.d("AuthActivity -> Billing -> Subscription: issueId:$issueId, productId: $productId")

            issueId?.let { currentIssueId ->
                if (productId != null && productId.length > 0) {
                    // The final true marks this as a subscription, where the single-issue branch
                    // passes false.
                    callback?.get()?.openProductPurchase(currentIssueId, newsItemId, productId, true)
                } else {
                    callback?.get()?.hideLoading()
                    Timber.w("AuthActivity -> Billing productId in shouldOverrideUrlLoading EMPTY!")
                }
            } ?: run {
                callback?.get()?.hideLoading()
                Timber.w("AuthActivity -> Billing issueId in shouldOverrideUrlLoading EMPTY!")
            }
        }
        else if (startsWithIgnoreCase(url, "MPS.mailTo://")) {
            // Uses the WebView's own context rather than the stored one; missing parameters are
            // passed on as null.
            urlHelper.openMailTo(view.context, uri.getQueryParameter("email"), uri.getQueryParameter("subject"), uri.getQueryParameter("text"))
        }
        // statistics events
            else if (startsWithIgnoreCase(url, "MPS.logStatisticsEvent://")) {
            val action = uri.getQueryParameter("action")
            // The action value is logged as the event's url; a missing action logs nothing here.
            action?.let { statsManager.logEvent(StatsWrapperUrl(StatsEventType.CustomEventFromWebView, url = it)) }
        }
        else if (startsWithIgnoreCase(url, "MPS.close://")) {
            callback?.get()?.hideLoading()
        }
        else {
            Timber.d("AuthActivity -> AuthView redirect: $url")
            // Loaded into the stored WebView rather than the one passed in, and the early return
            // skips the URL-action stats event below.
            webView?.loadUrl(url)
            return true
        }
        // Logged for every recognized action prefix, whatever its branch did.
        statsManager.logEvent(StatsWrapperUrl(StatsEventType.AuthentificationViewPerformURLAction, url = url))
        return true
    }




}
