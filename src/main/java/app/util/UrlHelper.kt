/*
 * Builds parameterized URLs for web views, widgets and feeds, opens links in the in-app browser or
 * in other apps, routes the "MPS." action links coming from web views to a MainNavigator, and
 * downloads XML feeds over HTTP. Most URL builders wrap appendUrlParams in a Single, so the device
 * and region reads from the database run when the Single is subscribed; the suspend variants read
 * through the coroutine database helper instead. Each client parameter is resolved by
 * resolveUrlParam and appended only when it resolves to a non-empty value. Link opening goes
 * through normalizeUrl, which unwraps action-prefixed links into a real target URL before it is
 * validated. The small function objects above the class each perform one URL edit or log line and
 * are used as callbacks.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import androidx.core.net.MailTo
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.DashboardWidget
import at.apa.pdfwlclient.data.model.api.Device
import at.apa.pdfwlclient.data.model.api.Region
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.RetrofitException
import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity
import at.apa.pdfwlclient.ui.inappwebview.WeekliActivity
import at.apa.pdfwlclient.whitelabel.R
import app.lorsanix.UserAgentInterceptor
import app.callback2.MainNavigator
import app.config.AppConfig
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.datamanager.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livechannel.ChannelParser
import livechannel.LiveContentChannel
import newsticker.NewsTickerChannel
import newsticker.NewsTickerChannelParser
import newsticker.NewsTickerItem
import newsticker.NewsTickerItemParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParserException
import podcast.feed.Podcast
import podcast.feed.RssFeedParser
import podcast.feed.RssPodcastParser
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperUrl
import app.stats.StatsWrapperVoucherCode
import app.stats.StatsWrapperWidget
import timber.log.Timber
import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig
import at.apa.pdfwlclient.data.model.api.Voucher

/**
 * Rx flatMap step that adds the login-only and onboarding flags; it starts with '&', so the
 * incoming URL must already have a query string.
 */
internal object OnboardingLoginUrlMapper : Function1<String, Single<String>> {
    override fun invoke(appendedUrl: String): Single<String> {
        return Single.just("$appendedUrl&loginOnly=1&onboarding=1")
    }
}

/**
 * Logs the auth URL shown after onboarding; a null URL is logged as the text "null".
 */
internal object AuthUrlAfterOnboardingLogger : Function1<String?, Unit> {
    override fun invoke(authUrl: String?) {
        Timber.i("UrlHelper -> getAuthUrlToShowAfterOnboarding: $authUrl")
    }
}

/**
 * Logs a built URL under a fixed method label; this and the similar logger objects below differ
 * only in their label.
 */
internal object IssueBasedAuthUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Timber.i("UrlHelper -> getIssueBasedAuthUrl: $url")
    }
}

internal object SecondaryNavigationUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Timber.i("UrlHelper -> getSecondaryNavigationWebsiteUrl: $url")
    }
}

internal object AboUserWebsiteUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Timber.i("UrlHelper -> getAboUserWebsiteUrl: $url")
    }
}

internal object LoginOnlyAuthUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Timber.i("UrlHelper -> getLoginOnlyAuthUrl: $url")
    }
}

internal object PrivacyUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Timber.i("UrlHelper -> getPrivacyUrl: $url")
    }
}

internal object ImprintUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Timber.i("UrlHelper -> getImprintUrl: $url")
    }
}

/**
 * Unlike the other loggers, this one tags the log line with getCallerTag().
 */
internal object LiveContentUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Timber.tag(getCallerTag()).i("UrlHelper -> getLiveContentUrl: $url")
    }
}

internal object DashboardWebWidgetUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Timber.i("UrlHelper -> getDashboardWebWidgetUrl: $url")
    }
}

internal object DashboardVideocastWidgetUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Timber.i("UrlHelper -> getDashboardVideocastWidgetUrl: $url")
    }
}

internal object DashboardRssWidgetUrlLogger : Function1<String, Unit> {
    override fun invoke(widgetRssUrl: String) {
        Timber.i("UrlHelper -> getDashboardRssWidgetUrl: $widgetRssUrl")
    }
}

/**
 * Adds only the login-only flag; like the onboarding mapper it assumes a query string is already
 * present.
 */
internal object LoginOnlyUrlMapper : Function1<String, Single<String>> {
    override fun invoke(appendedUrl: String): Single<String> {
        return Single.just("$appendedUrl&loginOnly=1")
    }
}

/**
 * Appends issue mutation and date for an Rx flatMap step, skipping each one when it is empty.
 * Example: "u?a=1" with mutation "W" and date "" gives "u?a=1&issueMutation=W". Values are
 * appended as given, without URL encoding.
 */
internal class IssueUrlAppender(
    private val issueMutation: String,
    private val issueDate: String
) : Function1<String, Single<String>> {
    override fun invoke(appendedUrl: String): Single<String> {
        val urlBuilder = StringBuilder(appendedUrl)
        if (issueMutation.isNotEmpty()) {
            urlBuilder.append("&issueMutation=")
            urlBuilder.append(issueMutation)
        }
        if (issueDate.isNotEmpty()) {
            urlBuilder.append("&issueDate=")
            urlBuilder.append(issueDate)
        }

        return Single.just(urlBuilder.toString())
    }
}

/**
 * Appends the voucher code when one is given and always appends voucherOnly=1. Example: "u?a=1"
 * with a null code gives "u?a=1&voucherOnly=1"; with "X7" it gives
 * "u?a=1&voucherCode=X7&voucherOnly=1".
 */
internal class VoucherUrlAppender(
    private val voucherCode: String?
) : Function1<String, Single<String>> {
    override fun invoke(appendedUrl: String): Single<String> {
        val urlBuilder = StringBuilder(appendedUrl)

        if (!voucherCode.isNullOrEmpty()) {
            urlBuilder.append("&voucherCode=")
            urlBuilder.append(voucherCode)
        }
        urlBuilder.append("&voucherOnly=1")

        return Single.just(urlBuilder.toString())
    }
}

internal object VoucherAuthUrlLogger : Function1<String, Unit> {
    override fun invoke(url: String) {
        Timber.i("UrlHelper -> getVoucherAuthUrlWithCode (Voucher): $url")
    }
}

/**
 * Logs the throwable itself along with its message, so the stack trace reaches the log.
 */
internal object ShelfErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        Timber.e(error, "MPS.showShelf:// - Error: ${error.message}")
    }
}

/**
 * Opens the shelf row's category through a weakly held navigator; nothing happens if the row is
 * null, its category id is null, or the navigator has already been collected. The last argument to
 * openFenlaTro is always false here.
 */
internal class ShelfCategoryConsumer(
    private val activity: WeakReference<MainNavigator>?
) : Function1<MultishelfRowConfig?, Unit> {
    override fun invoke(shelfRow: MultishelfRowConfig?) {
        shelfRow?.let {
            it.categoryId?.toInt()?.let { categoryID ->
                activity?.get()?.let { mainNavigator ->
                    mainNavigator.openFenlaTro(categoryID, it.title, false)
                }
            }
        }
    }
}

/**
 * Util class with the code for mapping/mutating urls
 */
class UrlHelper(
    private val context: Context,
    private val dataManager: DataManager,
    private val preferencesHelper: PreferencesHelper,
    private val assetHelper: AppConfig,
    private val loginHelper: LoginHelper,
    private val statsManager: StatsManager,
    private val dateUtil: DateUtil
) {

    /**
     * Parameter list read from the resource array feed_item_url_params on first access and then
     * kept; getGeneralUrl appends these.
     */
    private val urlParams: List<ClientParameter> by lazy {
        ClientParameter.fromResources(
            context,
            R.array.feed_item_url_params
        )
    }

    /**
     * Parameter list read from feed_url_params on first access; the feed, location, news ticker
     * and podcast widget URLs use it instead of the full default list.
     */
    private val feedUrlParams: List<ClientParameter> by lazy {
        ClientParameter.fromResources(
            context,
            R.array.feed_url_params
        )
    }

    /**
     * Appends the default client parameters and then, for live content, the abo credentials and an
     * optional anchor.
     */
    fun getLiveContentUrl(liveContentUrl: String, anchor: String?): Single<String> {
        return Single.fromCallable {
            appendUrlParams(liveContentUrl, assetHelper.isSendUserDataToWebViews)
        }.flatMap { fullUrl ->
            val urlBuilder = StringBuilder(fullUrl)

            // The password is added only when the feature flag is on and an abo number is stored;
            // it is URL-encoded, while the number is appended raw.
            if (assetHelper.isLiveContentShouldSendAboNoAndAboPwd && preferencesHelper.aboNumber.isNotEmpty()) {
                urlBuilder.append("&aboPassword=${Uri.encode(preferencesHelper.aboPassword)}")
                // When user data is sent, appendUrlParams already added the abo number through
                // ABO_NUMBER, so it is added here only in the other case to avoid a duplicate key.
                if (!assetHelper.isSendUserDataToWebViews) {
                    urlBuilder.append("&aboNo=${preferencesHelper.aboNumber}")
                }
            }

            anchor?.let {
                if (it.isNotEmpty()) {
                    // The anchor goes last because a fragment has to follow the whole query
                    // string; an empty anchor adds nothing.
                    urlBuilder.append("#$anchor")
                }
            }

            Single.just(urlBuilder.toString())
        }.doOnSuccess {
            Timber.i("UrlHelper -> getLiveContentUrl loaded")
        }
    }

    /**
     * Creates authenticated user data url
     */
    fun getRawUserDataUrl(): Single<String> {
        return Single.fromCallable {
            // Always appends user data, whatever isSendUserDataToWebViews says; the following
            // flatMap passes the value through unchanged.
            appendUrlParams(assetHelper.urlAbo, true)
        }
            .flatMap { Single.just(it) }
            .doOnSuccess {
                Timber.i("UrlHelper -> getRawUserDataUrl loaded")
            }
    }

    fun getPrivacyUrlAsync(): Single<String> {
        return Single.fromCallable<String> {
            // The privacy page URL comes from a string resource and gets the default client
            // parameters.
            appendUrlParams(context.getString(R.string.privacy_url), assetHelper.isSendUserDataToWebViews)
        }.doOnSuccess {
            Timber.i("UrlHelper -> getPrivacyUrlAsync loaded")
        }
    }

    /**
     * A getter, so each access builds a new cold Single; the parameters are resolved when it is
     * subscribed.
     */
    val termsUrl: Single<String>
        get() = Single.fromCallable<String> {
            appendUrlParams(assetHelper.urlTermsAndConditions, assetHelper.isSendUserDataToWebViews)
        }.doOnSuccess {
            Timber.i("UrlHelper -> termsUrl loaded")
        }

    /**
     * The login URL is the configured website URL plus the default client parameters.
     */
    fun getLoginUrl(): Single<String> {
        return Single.fromCallable<String> {
            appendUrlParams(assetHelper.urlWebsite, assetHelper.isSendUserDataToWebViews)
        }
            .doOnSuccess {
                Timber.i("UrlHelper -> getLoginUrl loaded")
            }
    }

    /**
     * Same construction as the other page loaders, but logs the finished URL through
     * ImprintUrlLogger.
     */
    fun loadImprintUrl(): Single<String> {
        return Single.fromCallable<String> {
            appendUrlParams(assetHelper.urlImprint, assetHelper.isSendUserDataToWebViews)
        }.doOnSuccess { ImprintUrlLogger(it) }
    }

    // The drawer's website and abo-user website items call the loaders under these names.
    fun loadWebsiteUrl(): Single<String> = getLoginUrl()

    /**
     * Delegates to loadFeedUrl, which forces user data onto the abo-user website URL.
     */
    fun loadAboUserWebsiteUrl(): Single<String> = loadFeedUrl()

    fun getUserDataUrl(): Single<String> {
        return Single.fromCallable {
            // User data is always appended here, as in getRawUserDataUrl.
            val useAuth = true
            val url = assetHelper.urlAbo
            appendUrlParams(url, useAuth)
        }
            .flatMap { Single.just(it) }
            .doOnSuccess {
                Timber.i("UrlHelper -> getUserDataUrl loaded")
            }

    }

    /**
     * Builds the abo URL with user data and appends the voucher code raw, only when it is neither
     * null nor empty.
     */
    fun getVoucherUrl(voucherCode: String?): Single<String> {
        return Single.fromCallable {
            appendUrlParams(assetHelper.urlAbo, true)
        }.flatMap { url ->
            val urlBuilder = StringBuilder(url)
            if (!voucherCode.isNullOrEmpty()) {
                urlBuilder.append("&voucherCode=$voucherCode")
            }
            Single.just(urlBuilder.toString())
        }.doOnSuccess {
            Timber.i("UrlHelper -> getVoucherUrl loaded")
        }
    }

    /**
     * Unlike getVoucherUrl, both values are appended unconditionally, so empty strings give
     * "issueMutation=&date=".
     */
    fun getIssueUrl(issueMutation: String, date: String): Single<String> {
        return Single.fromCallable {
            appendUrlParams(assetHelper.urlAbo, true)
        }.flatMap { url ->
            Single.just("$url&issueMutation=$issueMutation&date=$date")
        }.doOnSuccess {
            Timber.i("UrlHelper -> getIssueUrl loaded")
        }
    }

    /**
     * Appends the default client parameters to the optional secondary URL, honoring the user-data
     * setting.
     */
    fun optionalSecondary(): Single<String> {
        return Single.fromCallable {
            appendUrlParams(assetHelper.urlOptionalSecondary, assetHelper.isSendUserDataToWebViews)
        }.doOnSuccess {
            Timber.i("UrlHelper -> optionalSecondary loaded")
        }
    }

    fun getDashboardWidgetUrl(widget: DashboardWidget): Single<String> {
        return Single.fromCallable {
            // Uses the full default parameter list; the feed variant below uses feedUrlParams
            // instead.
            appendUrlParams(widget.url, assetHelper.isSendUserDataToWebViews)
        }.doOnSuccess {
            Timber.i("UrlHelper -> getDashboardWidgetUrl loaded")
        }
    }

    fun getDashboardFeedWidgetUrl(widget: DashboardWidget): Single<String> {
        return Single.fromCallable {
            appendUrlParams(widget.url, assetHelper.isSendUserDataToWebViews, feedUrlParams)
        }.doOnSuccess {
            Timber.i("UrlHelper -> getDashboardFeedWidgetUrl loaded")
        }
    }

    /**
     * Builds the widget URL with feed parameters and, when the config allows it, adds the last
     * stored location.
     */
    @SuppressLint("CheckResult")
    fun getLocationWidgetUrl(widget: DashboardWidget): Single<String> {
        return Single.fromCallable {
            appendUrlParams(widget.url, assetHelper.isSendUserDataToWebViews, feedUrlParams)
        }.flatMap { appendedUrl ->
            if (assetHelper.isSendLocationToWidgets) {
                val urlBuilder = StringBuilder(appendedUrl)
                val location = preferencesHelper.lastLocation
                if (location != null) {
                    urlBuilder.append("&latitude=" + location.first)
                    urlBuilder.append("&longitude=" + location.second)
                }
                Single.just(urlBuilder.toString())
            } else {
                Single.just(appendedUrl)
            }
        }.doOnSuccess {
            Timber.i("UrlHelper -> getLocationWidgetUrl loaded")
        }
    }

    /**
     * These three names are aliases that all delegate to appendErrorMessageToUrl.
     */
    fun buildErrorUrl(url: String?, aboResultCode: String?, customerErrorMessage: String?, customerErrorCode: String?): String =
        appendErrorMessageToUrl(url, aboResultCode, customerErrorMessage, customerErrorCode)

    fun buildAboErrorUrl(url: String?, aboResultCode: String?, customerErrorMessage: String?, customerErrorCode: String?): String =
        appendErrorMessageToUrl(url, aboResultCode, customerErrorMessage, customerErrorCode)

    fun appendAboResult(url: String?, aboResultCode: String?, customerErrorMessage: String?, customerErrorCode: String?): String =
        appendErrorMessageToUrl(url, aboResultCode, customerErrorMessage, customerErrorCode)

    /**
     * appends optional error parameter to given url
     */
    fun appendErrorMessageToUrl(
            url: String?,
            aboResultCode: String?,
            customerErrorMessage: String?,
            customerErrorCode: String?
    ): String {
        // Rebuilds the query without errorCode, aboResultCode and customerErrorCode, so calling
        // this again replaces earlier error values instead of repeating them. getQueryParameter
        // returns only the first value, so a repeated key keeps only one value.
        val uri = Uri.parse(url)
        val paramNames = uri.queryParameterNames
        val builder = uri.buildUpon().clearQuery()
        for (paramName in paramNames) {
            if (paramName != "errorCode" && paramName != "aboResultCode" && paramName != "customerErrorCode") {
                builder.appendQueryParameter(paramName, uri.getQueryParameter(paramName))
            }
        }

        // All three keys are always written, with "" for null. Example: "p?x=1&errorCode=old" with
        // only aboResultCode "5" gives "p?x=1&errorCode=&aboResultCode=5&customerErrorCode=";
        // appendQueryParameter encodes the values.
        val cleanedErrorMessage = customerErrorMessage?.stripCdata() ?: ""
        builder.appendQueryParameter("errorCode", cleanedErrorMessage)
        builder.appendQueryParameter("aboResultCode", aboResultCode ?: "")
        builder.appendQueryParameter("customerErrorCode", customerErrorCode ?: "")
        val builtUri = builder.build()
        val orgUrlWithErrorMessage = builtUri.toString()
        Timber.i("UrlHelper -> appendErrorMessageToUrl: $orgUrlWithErrorMessage")
        return orgUrlWithErrorMessage
    }

    /**
     * returns whether the given url is an open-link action followed by query parameters
     */
    fun isInAppBrowserLink(url: String): Boolean {
        return url.lowercase(Locale.getDefault())
                .startsWith("MPS.openLinkExternal://".lowercase(Locale.getDefault()) + "?")
                || url.lowercase(Locale.getDefault())
                .startsWith("MPS.openLinkInternal://".lowercase(Locale.getDefault()) + "?")
                || url.lowercase(Locale.getDefault())
                .startsWith("MPS.openLinkInternalSimple://".lowercase(Locale.getDefault()) + "?")
    }

    /**
     * Logs a widget link click to statistics using a normalized form of the URL with the query
     * dropped.
     */
    fun trackDashboardWidgetLink(url: String?, widgetName: String) {
        val decodedUrl = Uri.decode(url)
        if (decodedUrl.isNotEmpty()) {
            val urlAnalysed = Uri.parse(decodedUrl).buildUpon().clearQuery().toString()
            var urlEditedForAnalytics = urlAnalysed.lowercase(Locale.getDefault())
            // Only one trailing slash is removed.
            if (urlEditedForAnalytics[urlEditedForAnalytics.length - 1] == '/') {
                urlEditedForAnalytics = urlEditedForAnalytics.substring(0, urlEditedForAnalytics.length - 1)
            }
            val widgetNameEdited = widgetName.lowercase(Locale.getDefault())

            statsManager.logEvent(StatsWrapperWidget(StatsEventType.DashboardWidgetOpenLink, widgetNameEdited, urlEditedForAnalytics))
        }
    }

    /**
     * returns whether the given url starts with the given prefix, ignoring case
     *
     * @param url         the url
     * @param urlPrefix   the prefix
     * @return whether the url starts with the prefix
     */
    fun startsWithPrefix(url: String, urlPrefix: String): Boolean {
        // Both sides are lowercased with the default locale, so the match ignores case.
        return url.lowercase(Locale.getDefault())
                .startsWith(urlPrefix.lowercase(Locale.getDefault()))
    }

    fun loadFeedUrl(): Single<String> {
        return Single.fromCallable<String> {
            // Uses the abo-user website URL and always appends user data.
            val url = assetHelper.urlAbouserWebsite
            appendUrlParams(url, true)
        }.doOnSuccess {
            Timber.i("UrlHelper -> loadFeedUrl loaded")
        }
    }

    fun openMailTo(context: Context, email: String?, subject: String?, text: String?) = sendEmail(context, email, subject, text)

    /**
     * ACTION_SENDTO with "mailto:" data limits the chooser to apps that handle mail; each extra is
     * set only when its value is neither null nor empty.
     */
    fun sendEmail(context: Context, email: String?, subject: String?, text: String?) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        if (!email.isNullOrEmpty()) {
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        }
        if (!subject.isNullOrEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        if (!text.isNullOrEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(intent, "Send mail..."))
    }

    /**
     * Returns the raw resource string with no client parameters, unlike getPrivacyUrlAsync, which
     * reads a different resource.
     */
    fun getPrivacyPolicyUrl(): String {
        return context.getString(R.string.prefs_apaprivacy_url)
    }

    /**
     * openLinkExternally and openLink are aliases for the two opener methods below.
     */
    fun openLinkExternally(referenceContext: Context?, url: String?): String? = openExternalUrl(referenceContext, url)

    fun openLink(referenceContext: Context?, url: String?, simple: Boolean) = openInternalUrlInAppBrowser(referenceContext, url, simple)

    /**
     * Returns the normalized URL only when a view activity was started; every other outcome
     * returns null.
     */
    fun openExternalUrl(referenceContext: Context?, url: String?): String? {
        // The inner lets return Unit after logging an empty or invalid URL, so possibleResult is
        // null only when the context or the URL was null.
        val possibleResult = referenceContext?.let { context ->
            url?.let { urlString ->
                if (urlString.isEmpty()) {
                    Timber.w("UrlHelper -> openExternalUrl -> url is empty: $urlString")
                } else {
                    val orgUrl = normalizeUrl(urlString)
                    if (URLUtil.isValidUrl(orgUrl)) {
                        Timber.i("UrlHelper -> openExternalUrl -> url: $orgUrl")
                        val gotoIntent = Intent(Intent.ACTION_VIEW, Uri.parse(orgUrl))
                        // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a non-activity
                        // context.
                        gotoIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(gotoIntent)
                        // Returns from openExternalUrl itself, from inside the lambdas.
                        return orgUrl
                    }
                    Timber.w("UrlHelper -> openExternalUrl: url not valid: $orgUrl")
                }
            }
        }
        if (possibleResult == null) {
            Timber.w("UrlHelper -> openExternalUrl -> url or context null: context=$referenceContext, url=$url")
        }
        return null
    }

    /**
     * Turns an action link into the URL it targets and leaves ordinary URLs unchanged; it returns
     * null when a '?' form has no "url" parameter, which then fails the isValidUrl check.
     */
    private fun normalizeUrl(urlParam: String): String? {
        return if (urlParam.lowercase(Locale.getDefault()).startsWith("MPS.openLinkExternal://".lowercase(Locale.getDefault()) + "?")
                || urlParam.lowercase(Locale.getDefault()).startsWith("MPS.openLinkInternal://".lowercase(Locale.getDefault()) + "?")
                || urlParam.lowercase(Locale.getDefault()).startsWith("MPS.openLinkInternalSimple://".lowercase(Locale.getDefault()) + "?")) {

            val uri = Uri.parse(urlParam)
            uri.getQueryParameter("url")?.let { targetUrl ->
                // "noparameter=0" requests the client parameters to be appended to the target url
                if (uri.getQueryParameter("noparameter") == "0") {
                    appendUrlParams(targetUrl, assetHelper.isSendUserDataToWebViews)
                } else {
                    targetUrl
                }
            }
        } else if (urlParam.lowercase(Locale.getDefault()).startsWith("MPS.openLinkExternal://".lowercase(Locale.getDefault()))) {
            replaceActionPrefix(urlParam, "MPS.openLinkExternal://".lowercase(Locale.getDefault()))
        } else if (urlParam.lowercase(Locale.getDefault()).startsWith("MPS.openLinkInternal://".lowercase(Locale.getDefault()))) {
            replaceActionPrefix(urlParam, "MPS.openLinkInternal://".lowercase(Locale.getDefault()))
        } else if (urlParam.lowercase(Locale.getDefault()).startsWith("MPS.openLinkInternalSimple://".lowercase(Locale.getDefault()))) {
            replaceActionPrefix(urlParam, "MPS.openLinkInternalSimple://".lowercase(Locale.getDefault()))
        } else {
            urlParam
        }
    }

    private fun replaceActionPrefix(url: String, replaceableAction: String): String {
        var fixedUrl = url.replace(replaceableAction, "", ignoreCase = true)
        if (fixedUrl.isNotEmpty() && fixedUrl.indexOf("://") < 0) {
            fixedUrl = "https://$fixedUrl"
        }
        return fixedUrl
    }

    /**
     * Unlike openInternalUrlInAppBrowser, the URL is neither normalized nor validated before the
     * web view is started.
     */
    fun openFileInAppBrowser(referenceContext: Context?, url: String?, simple: Boolean) {
        val possibleResultOrgUrl = referenceContext?.let { context ->
            url?.let { urlString ->
                if (urlString.isNotEmpty()) {
                    Timber.i("UrlHelper -> openFileInInAppBrowser -> url (simple=$simple): $urlString")
                    context.startActivity(InAppWebViewActivity.createIntent(context, simple, urlString))
                } else {
                    Timber.w("UrlHelper -> openFileInInAppBrowser -> url is empty: $url")
                }
            }
        }
        if (possibleResultOrgUrl == null) {
            Timber.w("UrlHelper -> openFileInInAppBrowser -> url or context null: context=$referenceContext, url=$url")
        }
    }

    /**
     * Opens the given url in the in-app browser, or in the Weekli view for Weekli widgets.
     *
     * @param referenceContext context
     * @param url              url
     * @param simple           whether the simple in-app browser is used
     */
    fun openInternalUrlInAppBrowser(referenceContext: Context?,
                                    url: String?,
                                    simple: Boolean,
                                    isWeekliWidget: Boolean = false,
                                    authHeaderType: String? = null) {
        // The inner let returns Unit on every handled path, so possibleResultOrgUrl is null only
        // when the context or the URL was null.
        val possibleResultOrgUrl = referenceContext?.let { context ->
            url?.let {
                if (it.isNotEmpty()) {
                    val fixedUrl = normalizeUrl(url)
                    if (URLUtil.isValidUrl(fixedUrl)) {
                        if (isWeekliWidget) {
                            Timber.i("UrlHelper -> openInternalUrlInInAppBrowser -> url (isWeekliWidget=true): $fixedUrl")
                            // The Weekli path passes the URL in the "documentUrl" extra and does
                            // not use simple or authHeaderType. In neither branch is
                            // FLAG_ACTIVITY_NEW_TASK added, unlike openExternalUrl.
                            val intent = Intent(context, WeekliActivity::class.java)
                            intent.putExtra("documentUrl", fixedUrl)
                            context.startActivity(intent)
                        } else {
                            Timber.i("UrlHelper -> openInternalUrlInInAppBrowser -> url (simple=$simple): $fixedUrl")
                            context.startActivity(
                                InAppWebViewActivity.createIntent(
                                    context,
                                    simple,
                                    fixedUrl,
                                    authHeaderType
                                )
                            )
                        }
                    } else {
                        Timber.w("UrlHelper -> openInternalUrlInInAppBrowser: url not valid: $fixedUrl")
                    }
                } else {
                    Timber.w("UrlHelper -> openInternalUrlInInAppBrowser -> url is empty: $url")
                }
            }
        }
        if (possibleResultOrgUrl == null) {
            Timber.w("UrlHelper -> openInternalUrlInInAppBrowser -> url or context null: context=$referenceContext, url=$url")
        }
    }

    /**
     * Downloads and parses the live content channel XML from the URL as given, without client
     * parameters.
     */
    fun fetchLiveContentChannels(url: String): Single<List<LiveContentChannel>> {
        Timber.i("LiveContent -> parseLiveContentChannels for url: $url")

        // The call blocks inside Single.create and no scheduler is set here, so the subscriber has
        // to choose a background one; Android rejects network calls on the main thread.
        return Single.create { emitter ->
            var liveContentChannels: List<LiveContentChannel> = mutableListOf()

            try {
                // A new client with the user-agent interceptor is built on every call.
                val client = OkHttpClient.Builder()
                    .addInterceptor(UserAgentInterceptor.create(context))
                    .build()

                val request = Request.Builder()
                    .url(url)
                    .build()

                val response = client.newCall(request).execute()
                // An unsuccessful status or a missing body emits an empty list; only thrown
                // exceptions, such as IO or parser errors, reach onError.
                if (response.isSuccessful) {
                    response.body?.string()?.let { xml ->
                        liveContentChannels = ChannelParser().parse(xml)
                        Timber.i("LiveContent -> parseLiveContentChannels ($url): $liveContentChannels")
                    }
                } else {
                    Timber.w("LiveContent -> parseLiveContentChannels response unsuccessful: $response")
                }
                response.body?.close()
                emitter.onSuccess(liveContentChannels)
            } catch (e: Exception) {
                Timber.e(e, "LiveContent -> parseLiveContentChannels ($url) error: ${e.message}")
                emitter.onError(e)
            }
        }
    }

    /**
     * The parameters are appended and the database is read on the calling thread when this method
     * is called, not when the Single is subscribed.
     */
    fun loadNewsTickerChannels(url: String): Single<List<NewsTickerChannel>> {
        val finalUrl = appendUrlParams(url, assetHelper.isSendUserDataToWebViews, feedUrlParams)
        // The logged URL has the abo number, password and SSO token removed.
        Timber.i("NewsTicker -> parseNewsTickerChannels: Loading XML from ${removeSensitiveParams(finalUrl)}")

        return Single.create { emitter ->
            var newsTickerChannels: List<NewsTickerChannel> = mutableListOf()

            try {
                val client = OkHttpClient.Builder()
                    .addInterceptor(UserAgentInterceptor.create(context))
                    .build()

                val request = Request.Builder()
                    .url(finalUrl)
                    .build()

                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    response.body?.string()?.let { xml ->
                        val isTablet = context.resources.getBoolean(R.bool.isTablet)
                        newsTickerChannels = NewsTickerChannelParser(isTablet).parse(xml)
                        Timber.i("NewsTicker -> parseNewsTickerChannels $newsTickerChannels")
                    }
                } else {
                    Timber.w("NewsTicker -> parseNewsTickerChannels response unsuccessful: $response")
                }
                response.body?.close()
                emitter.onSuccess(newsTickerChannels)
            } catch (e: Exception) {
                Timber.e(e, "NewsTicker -> parseNewsTickerChannels (url=$url) error: ${e.message}")
                emitter.onError(e)
            }
        }
    }

    /**
     * Same flow as loadNewsTickerChannels, with the items parser; the feed parameters are appended
     * eagerly on the calling thread.
     */
    fun loadNewsTickerItems(url: String): Single<List<NewsTickerItem>> {
        val finalUrl = appendUrlParams(url, assetHelper.isSendUserDataToWebViews, feedUrlParams)
        Timber.i("NewsTicker -> parseNewsTickerItemsForChannel: Loading XML from ${removeSensitiveParams(finalUrl)}")

        return Single.create { emitter ->
            var newsTickerItems: List<NewsTickerItem> = mutableListOf()

            try {
                val client = OkHttpClient.Builder()
                    .addInterceptor(UserAgentInterceptor.create(context))
                    .build()

                val request = Request.Builder()
                    .url(finalUrl)
                    .build()

                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    response.body?.string()?.let { xml ->
                        newsTickerItems = NewsTickerItemParser().parse(xml)
                        Timber.i("NewsTicker -> parseNewsTickerItemsForChannel ($url)")
                    }
                } else {
                    Timber.w("NewsTicker -> parseNewsTickerItemsForChannel response unsuccessful: $response")
                }
                response.body?.close()
                emitter.onSuccess(newsTickerItems)
            } catch (e: Exception) {
                Timber.e(e, "NewsTicker -> parseNewsTickerItemsForChannel error: ${e.message}")
                emitter.onError(e)
            }
        }
    }

    /**
     * Any failure inside parseAudioPlayerObject comes back as null, so the Single fails with a
     * generic Throwable that names only the URL.
     */
    fun loadPodcast(url: String): Single<AudioPlayerObject> {
        Timber.i("Audio -> parsePodcastFromPodcastUrl: $url")

        return Single.create { emitter ->
            val audioPlayerObject = parseAudioPlayerObject(url)
            if(audioPlayerObject != null) {
                emitter.onSuccess(audioPlayerObject)
            } else {
                emitter.onError(Throwable("Audio -> Error while parsePodcastItemUrl: $url"))
            }
        }
    }

    /**
     * Runs synchronously and throws on network or parse failures. After parsing the list it makes
     * one more blocking request for each podcast's link, so one call can make 1 + n requests.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parsePodcastWidget(url: String) : List<Podcast> {
        Timber.i("Audio -> parsePodcastWidgetXml from url: $url")
        var l : List<Podcast> = listOf()
        val request = Request.Builder().url(url).build()
        val response = OkHttpClient.Builder().addInterceptor(UserAgentInterceptor.create(context))
            .build().newCall(request).execute()
        if (response.isSuccessful) {
            response.body?.string()?.let { xml ->
                l = RssFeedParser().parsePodcasts(xml)
                l.forEach {
                    val audioObject = parseAudioPlayerObject(it.link)
                    if(audioObject != null) {
                        // A podcast whose own feed fails to load keeps its existing
                        // audioPlayerObject.
                        it.audioPlayerObject = audioObject
                    }
                }
            }
        } else {
            Timber.w("Audio -> parsePodcastWidgetXml response unsuccessful: $response")
        }
        response.body?.close()
        return l
    }

    /**
     * Downloads and parses one podcast feed, then restores the stored playback progress of each
     * playlist item that is not a section, looked up by item id.
     */
    private fun parseAudioPlayerObject(url: String) : AudioPlayerObject? {
        var audioPlayerObject: AudioPlayerObject? = null

        try {
            val client = OkHttpClient.Builder().addInterceptor(UserAgentInterceptor.create(context)).build()

            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                response.body?.string()?.let { xml ->
                    audioPlayerObject = RssPodcastParser(dataManager.databaseHelper).parseFeed(xml)
                    audioPlayerObject?.playListItems?.forEach { playlistItem ->
                        if(!playlistItem.isSection){
                            playlistItem.setCurrentProgress(dataManager.databaseHelper.getCurrentProgress(playlistItem.id))
                        }
                    }
                }
            } else {
                Timber.w("Audio -> getAudioPlayerObject response unsuccessful: $response")
            }
            response.body?.close()
        } catch (e: IOException) {
            Timber.e(e,"Audio -> getAudioPlayerObject error: ${e.message}")
        } catch (e: XmlPullParserException) {
            Timber.e(e,"Audio -> getAudioPlayerObject error: ${e.message}")
        }

        return audioPlayerObject
    }

    /**
     * Appends the feed parameters with the coroutine database helper and logs the URL without the
     * sensitive parameters.
     */
    suspend fun getDashboardPodcastWidgetUrl(url: String?): String? {
        val generalUrl = appendGeneralParametersToUrl(url, assetHelper.isSendUserDataToWebViews, feedUrlParams)
        Timber.i("UrlHelper -> getDashboardPodcastWidgetUrl: ${generalUrl?.let { removeSensitiveParams(it) }}")
        return generalUrl
    }

    /**
     * Appends the feed item parameters to given url
     *
     * @param url              the url
     * @return a String
     */
    suspend fun getGeneralUrl(url: String?): String? {
        // Uses the feed-item parameter list from resources, honoring the user-data setting.
        return appendGeneralParametersToUrl(url, assetHelper.isSendUserDataToWebViews, urlParams)
    }

    /**
     * The device and region are read once for the whole list; an empty list returns the URL
     * unchanged, null included.
     */
    private suspend fun appendGeneralParametersToUrl(url: String?, appendUserData: Boolean, urlParams: List<ClientParameter>): String? {
        return if (urlParams.isNotEmpty()) {
            val device = dataManager.ktxDatabaseHelper.getDevice()
            val region = dataManager.ktxDatabaseHelper.getRegion()
            val urlBuilder = StringBuilder(url)
            urlParams.forEach { param ->
                val resolvedParam = resolveUrlParam(param, device, region, appendUserData)
                appendUrlParameter(urlBuilder, param.key, resolvedParam)
            }
            urlBuilder.toString()
        } else {
            url
        }
    }

    /**
     * Append parameter into url
     *
     * @param urlBuilder   the url
     * @param parameterName    parameter name
     * @param paramValue   parameter value
     */
    private fun appendUrlParameter(urlBuilder: StringBuilder, parameterName: String, paramValue: String?) {
        // Empty or null values are skipped, so a parameter key never appears without a value. The
        // separator depends on whether '?' appears anywhere in the builder: "p" plus os=Android
        // gives "p?os=Android", and a second parameter then gets '&'.
        if (!paramValue.isNullOrEmpty()) {
            urlBuilder.append((if (urlBuilder.contains("?")) "&" else "?") + parameterName + "=" + paramValue)
        }
    }

    /**
     * Appends the given list of parameters to given url
     *
     * @param url              the url
     * @param appendUserData   boolean if want user data
     * @param urlParams        the list of parameters
     * @return a String
     */
    private fun appendUrlParams(url: String, appendUserData: Boolean, urlParams: List<ClientParameter> = ClientParameter.getAllValues()): String {
        // The default list is every ClientParameter value. The synchronous database helper is read
        // here, which is why the Single builders call this inside fromCallable, so the reads
        // happen on subscription.
        return if (urlParams.isNotEmpty()) {
            val device: Device? = dataManager.databaseHelper.device
            val region: Region? = dataManager.databaseHelper.getRegion()
            val urlBuilder = StringBuilder(url)
            urlParams.forEach { param ->
                val resolvedParam = resolveUrlParam(param, device, region, appendUserData)
                appendUrlParameter(urlBuilder, param.key, resolvedParam)
            }
            urlBuilder.toString()
        } else {
            url
        }
    }

    /**
     * Maps one parameter to its value, or to null when the value must be left out. DEVICE_ID,
     * ABO_NUMBER and TOKEN_SSO are given only when appendUserData is true. The when has no else,
     * so every new ClientParameter value needs a branch here.
     */
    private fun resolveUrlParam(param: ClientParameter, device: Device?, region: Region?, appendUserData: Boolean): String? {
        return when (param) {
            // Uri.encode returns null for null, so a missing device omits the client version.
            ClientParameter.CLIENT_VERSION -> Uri.encode(device?.clientVersion)
            ClientParameter.DEVICE_ID -> if (appendUserData && device != null) device.id else null
            ClientParameter.ABO_NUMBER -> if (appendUserData && preferencesHelper.aboNumber.isNotEmpty()) preferencesHelper.aboNumber else null
            ClientParameter.DEVICE_TYPE -> device?.deviceType
            ClientParameter.OS_TYPE -> "Android"
            ClientParameter.DEVICE_LOCALE -> device?.locale
            ClientParameter.FREE_DAYS_EXPIRE_TIME -> {
                // When free days are shown, the value is the date that
                // dateUtil.getLatestFutureDate picks from the stored expiry time and the free-days
                // limit, formatted with toHttpDateString and then URL-encoded; a null pick omits
                // the parameter.
                if (assetHelper.isShowFreedays) {
                    // filter date
                    val expireTime = dateUtil.getLatestFutureDate(device?.freedaysExpiredTime?.toZonedDateTime(), dateUtil.getFreeDaysLimitDate())
                    expireTime?.let { Uri.encode(it.toHttpDateString()) }
                } else {
                    null
                }
            }
            ClientParameter.REGION -> region?.shortCut
            ClientParameter.TOKEN_SSO -> if (appendUserData) preferencesHelper.tokenSso else null
            // Always resolves to "1" or "0", so this parameter is appended whenever it is in the
            // list.
            ClientParameter.LOGGED_IN -> if (loginHelper.isLoggedIn) "1" else "0"
        }
    }

    /**
     * Used for log output. It drops aboNo, aboPassword and tokenSSO by exact, case-sensitive name
     * and rebuilds the remaining query, encoding each value again and keeping only the first value
     * of a repeated key.
     */
    fun removeSensitiveParams(url: String): String {
        val uri = Uri.parse(url)
        val paramsToRemove = setOf("aboNo", "aboPassword", "tokenSSO")
        val builder = uri.buildUpon().clearQuery()
        for (param in uri.queryParameterNames) {
            if (param !in paramsToRemove) {
                builder.appendQueryParameter(param, uri.getQueryParameter(param))
            }
        }
        return builder.build().toString()
    }

    /**
     * Handles the app actions and special links coming from web views.
     *
     * @param context Context used to start activities
     * @param reference navigator that performs the app actions
     * @param url String the url to resolve
     * @return false if the url was not handled
     */
    @SuppressLint("CheckResult")
    fun resolveInAppBrowserAction(context: Context, reference: WeakReference<MainNavigator>?, url: String, isWeekliWidget: Boolean = false): Boolean {
        val uri = Uri.parse(url)
        Timber.i("UrlHelper -> resolveGeneralInAppBrowserActions: $uri")

        // The branches are tested in order and the first match wins. Every matched branch returns
        // true, even when a required parameter is missing and nothing happens; only an unmatched
        // URL returns false.
        if (startsWithPrefix(url, "MPS.showShelf://")) {
            // The row lookup runs on the IO scheduler and the result is delivered on the main
            // thread, so this method returns true before the shelf opens; the subscription is not
            // kept.
            uri.getQueryParameter("categoryKey")?.let { categoryKey ->

                dataManager.databaseHelper.getMultishelfRowConfigByKey(categoryKey)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io())
                        .subscribe({ category -> ShelfCategoryConsumer(reference).invoke(category) }) { throwable ->
                            Timber.e(throwable, "UrlHelper -> showShelf error: ${throwable.message}")
                        }
            }
        } else if (startsWithPrefix(url, "MPS.showLocalIssues://")) {
            // Each navigator call is skipped when the reference is null or has been collected.
            reference?.get()?.showEmptyState()
        } else if (startsWithPrefix(url, "MPS.showAuthView://")) {
            reference?.get()?.openUri(uri)
        } else if (startsWithPrefix(url, "MPS.showLiveContent://")) {
            // channel and anchor may be null and are passed on as they are.
            val channelId = uri.getQueryParameter("channel")

            val anchor = uri.getQueryParameter("anchor")

            Timber.i("showLiveContent: channelId=$channelId , anchor=$anchor")

            reference?.get()?.openChannelAnchor(channelId, anchor)
        } else if (startsWithPrefix(url, "MPS.showNewsticker://")) {
            val channelId = uri.getQueryParameter("channelId")

            Timber.i("showNewsticker: channelId=$channelId")

            reference?.get()?.openChannel(channelId)
        } else if (startsWithPrefix(url, "MPS.search://")) {
            // A missing or empty term opens nothing.
            uri.getQueryParameter("term")?.let { term ->
                if (term.isNotEmpty()) {
                    reference?.get()?.openSearch(term)
                }
            }
        } else if (startsWithPrefix(url, "MPS.playPodcast://")) {
            uri.getQueryParameter("url")?.let { urlParam ->
                if (urlParam.isNotEmpty()) {
                    reference?.get()?.openPodcast(urlParam)
                }
            }
        } else if (startsWithPrefix(url, "MPS.reload://")) {
            reference?.get()?.showContent()
        } else if (startsWithPrefix(url, "MPS.logout://")) {
            // Logout is delegated to LoginHelper; no navigator is needed.
            loginHelper.logoutUserOnBackend()
        } else if (startsWithPrefix(url, "MPS.logStatisticsEvent://")) {
            // The "action" value is logged as a custom statistics event; without it nothing is
            // logged.
            uri.getQueryParameter("action")?.let { action ->
                statsManager.logEvent(StatsWrapperUrl(StatsEventType.CustomEventFromWebView, null, action))
            }
        } else if (startsWithPrefix(url, "MPS.showApp://")) {
            (uri.getQueryParameter("appUrl") ?: "").also { appUrl ->
                context.packageManager.getLaunchIntentForPackage(appUrl)?.let { appIntent ->
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(appIntent)
                } ?: uri.getQueryParameter("storeUrl")?.let { storeUrl ->
                    val appStoreLink = Intent(Intent.ACTION_VIEW)
                    appStoreLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    appStoreLink.data = Uri.parse(storeUrl)
                    context.startActivity(appStoreLink)
                }
            }
        } else if (startsWithPrefix(url, "MPS.openIssue://")) {
            val issueId: String? = uri.getQueryParameter("issueId")
            val articleId: String? = uri.getQueryParameter("articleId")
            val pageId: String? = uri.getQueryParameter("pageId")
            val issueMutation = uri.getQueryParameter("mutationShortcut")
            val issueDate: String? = uri.getQueryParameter("date")
            // -1 is kept when pagePosition is missing or not a number.
            var pagePosition = -1
            try {
                val tmp = uri.getQueryParameter("pagePosition") ?: "-1"
                pagePosition = tmp.toInt()
            } catch (e: NumberFormatException) {
                Timber.w("MPS.openIssue -> setPagePosition is not valid")
            }

            Timber.i("MPS.openIssue -> issueId: $issueId, mutationShortcut: $issueMutation, date: $issueDate, pageId: $pageId, articleId: $articleId, pagePosition: $pagePosition")
            // A mutation shortcut wins over issueId and is opened with its date; with neither
            // present nothing opens.
            if (issueMutation != null) {
                reference?.get()?.openIssuePage(null, pageId, articleId, issueMutation, issueDate, pagePosition)
            } else if (issueId != null) {
                reference?.get()?.openIssuePage(issueId, pageId, articleId, null, null, pagePosition)
            }
        } else if (startsWithPrefix(url, "MPS.consumeVoucher://")) {
            uri.getQueryParameter("voucherCode")?.let { voucherCode ->
                CoroutineScope(Dispatchers.Default).launch {
                    when (val result = dataManager.consumeVoucher(voucherCode)) {
                        is NetworkResult.Success -> {
                            Timber.i("consumeVoucher ($voucherCode) onCompleted")

                            statsManager.logEvent(StatsWrapperVoucherCode(StatsEventType.AboCodeRedeem, voucherCode))
                            withContext(Dispatchers.Main) {
                                showVoucherSuccessMessage(reference, result.data, context)
                            }
                        }
                        is NetworkResult.Error -> {
                            val e = result.error
                            // The error is cast to RetrofitException before the handler turns it
                            // into a message.
                            val errorMessage = dataManager.apaExceptionHandler.handleError(e as RetrofitException)
                            withContext(Dispatchers.Main) {
                                showVoucherConsumeError(reference, errorMessage, e)
                            }
                        }
                    }
                }
            }
        } else if (startsWithPrefix(url, "MPS.openLinkExternal://")) {
            // The full action URL is passed on, and normalizeUrl unwraps it into its target.
            openExternalUrl(context, url)
        } else if (startsWithPrefix(url, "MPS.openLinkInternal://")) {
            openInternalUrlInAppBrowser(
                context,
                url,
                false,
                isWeekliWidget
            )
        } else if (startsWithPrefix(url, "MPS.openLinkInternalSimple://")) {
            // The simple variant does not forward isWeekliWidget.
            openInternalUrlInAppBrowser(context, url, true)
        } else if (startsWithPrefix(url, "MPS.mailTo://")) {
            // This app-specific form reads the address, subject and text from query parameters.
            sendEmail(
                context,
                uri.getQueryParameter("email"),
                uri.getQueryParameter("subject"),
                uri.getQueryParameter("text")
            )
        } else if (startsWithPrefix(url, "mailto:")) {
            // Standard mailto links are parsed with MailTo; a malformed one is only logged but
            // still counts as handled.
            if (MailTo.isMailTo(url)) {
                val mailTo = MailTo.parse(url)
                sendEmail(context, mailTo.to, mailTo.subject, mailTo.body)
            } else {
                Timber.w("url is not a valid mailTo-Url: $url")
            }
        } else if (startsWithPrefix(url, "tel:")) {
            // ACTION_DIAL opens the dialer with the number and does not place the call.
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
        } else if (url.contains(deeplinkPrefix)) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        } else if (uri.path?.endsWith(".pdf") == true) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            this.context.startActivity(intent)
        } else {
            // false tells the caller that the URL was not consumed here.
            return false
        }

        return true
    }

    /**
     * Computed on every access: one of two link hosts, chosen by whether the first literal
     * contains the second, followed by the deeplinking suffix from string resources.
     */
    private val deeplinkPrefix: String
        get() {
            val deepLinkPrefix = if ("https://portal.publisher.example"
                    .contains("staging.backend.example")
            ) "links.staging.example" else "links.live.example"
            return deepLinkPrefix + context.getString(R.string.deeplinkingprefix)
        }

    //region Voucher Code methods

    /** Display a successful message */
    private fun showVoucherSuccessMessage(activity: WeakReference<MainNavigator>?, voucher: Voucher, context: Context) {
        // The message text is built by the voucher itself using dateUtil.
        activity?.get()?.showSuccess(voucher.getVoucherSuccessMessage(context, dateUtil))
    }

    /** Display error message in case of problem consuming the voucher */
    private fun showVoucherConsumeError(activity: WeakReference<MainNavigator>?, errorMessage: String, error: Throwable) {
        // The error is logged even when the navigator is gone and no message can be shown.
        activity?.get()?.showError(errorMessage)
        Timber.e(error, "Error during consumeVoucher: ${error.message}")
    }

    /**
     * The two openUrl overloads choose between the in-app browser and the external view by whether
     * simple is given.
     */
    fun openUrl(referenceContext: Context?, url: String?, simple: Boolean) =
        openInternalUrlInAppBrowser(referenceContext, url, simple)

    fun openUrl(referenceContext: Context?, url: String?) = openExternalUrl(referenceContext, url)

    /**
     * Delegates with the default Weekli flag and no auth header type.
     */
    fun openInternalUrlDefaults(referenceContext: Context?, url: String?, simple: Boolean, section: String? = null) =
        openInternalUrlInAppBrowser(referenceContext, url, simple)


    /**
     * getWidgetUrlWithParams and getWidgetUrl are aliases for the feed widget builder.
     */
    fun getWidgetUrlWithParams(widget: DashboardWidget): Single<String> = getDashboardFeedWidgetUrl(widget)

    /**
     * Alias of resolveInAppBrowserAction with the same return rule.
     */
    fun resolveBridge(context: Context, reference: WeakReference<MainNavigator>?, url: String, isWeekliWidget: Boolean = false): Boolean =
        resolveInAppBrowserAction(context, reference, url, isWeekliWidget)

    fun getWidgetUrl(widget: DashboardWidget): Single<String> = getDashboardFeedWidgetUrl(widget)
    //endregion
}
