/*
 * Forwards app statistics events to a remote log. Each tracker callback passes its StatsEventData
 * to logStatsEvent. That method flattens the populated fields into one bracketed text message and
 * hands it, with the event type name, to logEvent. logEvent does nothing while the device-log
 * preference is off. Otherwise it builds a RemoteLogEntry from the app and device values cached by
 * initialize and sends it through DataManager.log on an IO coroutine, reporting the outcome only
 * to Timber. initialize must run with device logging activated before any event arrives, because
 * it fills the lateinit fields that logEvent reads.
 */
package app.remotelog

import android.content.Context
import app.analytics.AnalyticsType
import app.config.AppConfig
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.stats.StatsEventData
import app.stats.StatsTracker
import app.stats.StatsTrackerBase
import app.util.DateUtil
import app.util.DeviceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.LocalDate
import timber.log.Timber

/**
 * Log Statistics as remote log
 */
class StatsWorkerRemoteLog(
    context: Context,
    assetsHelper: AppConfig,
    preferencesHelper: PreferencesHelper,
    deviceHelper: DeviceHelper,
    private val dateUtil: DateUtil,
    val dataManager: DataManager,
) : StatsTrackerBase(), StatsTracker {

    /**
     * Constructor arguments kept as private fields. The two helpers supply the app key, device
     * values and user agent in initialize, and preferencesHelper gates both initialize and every
     * logEvent call.
     */
    private val context: Context = context
    private val assetsHelper: AppConfig = assetsHelper
    private val preferencesHelper: PreferencesHelper = preferencesHelper
    private val deviceHelper: DeviceHelper = deviceHelper
    /**
     * These five values are only assigned in initialize when device logging is activated. logEvent
     * reads all of them, so reading one before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var environment: String
    private lateinit var appKey: String
    private lateinit var deviceId: String
    private lateinit var deviceType: String
    private lateinit var clientInfo: String
    private val logTarget = AnalyticsType.RemoteLog
    /**
     * Placeholder text written for a field whose value is null. Empty strings are passed through
     * unchanged, so an empty field shows as nothing after its colon.
     */
    private val notSetText = "(not set)"

    /**
     * For example, orNotSet(null) gives "(not set)", while orNotSet("") gives "" and orNotSet("7")
     * gives "7".
     */
    private fun orNotSet(s: String?): String = s ?: notSetText

    /**
     * Builds the message by appending one bracketed section per group, each ending in "; ", in the
     * fixed order of the if-blocks below. A group is added only when its key field (issueId,
     * pageId, articleId, and so on) is non-null and non-empty. If no key field is set, the result
     * is the empty string. For example, issueId "42" with every other field null gives "[Issue:
     * issueId:42, issueDate:(not set), …, statsId:(not set)]; " and nothing else.
     */
    private fun buildStatsDescription(statsEventData: StatsEventData): String {
        var message = ""

        // Add only if available
        if (!statsEventData.issueId.isNullOrEmpty()) {
            // The isNullOrEmpty guard means issueId itself is always printed as given. The other
            // issue fields, from issueDate through statsId, can still show "(not set)"
            // individually.
            message += """[Issue: issueId:${orNotSet(statsEventData.issueId)}, issueDate:${orNotSet(statsEventData.issueDate)}, contentType:${orNotSet(statsEventData.contentType)}, mutationShortcut:${orNotSet(statsEventData.mutationShortcut)}, mutation:${orNotSet(statsEventData.mutationName)}, subIssueId:${orNotSet(statsEventData.subIssueId)}, subIssueMutation:${orNotSet(statsEventData.subIssueMutationName)}, subIssueMutationShortcut:${orNotSet(statsEventData.subIssueMutationShortcut)}, subIssueDate:${orNotSet(statsEventData.subIssueDate)}, bezugsArt:${orNotSet(statsEventData.bezugsArt)}, statsId:${orNotSet(statsEventData.statsId)}]; """
        }

        // Add only if available
        if (!statsEventData.pageId.isNullOrEmpty()) {
            // pageDoublePage and adPage are turned into text with toString() before orNotSet sees
            // them. toString() already returns a non-null String, so orNotSet never substitutes
            // the placeholder for these two fields.
            message += """[Page: pageId:${orNotSet(statsEventData.pageId)}, pageNr:${orNotSet(statsEventData.pageNr)}, pageNrShort:${orNotSet(statsEventData.pageNrShort)}, pageDoublePage:${orNotSet(statsEventData.pageDoublePage.toString())}, adPage:${orNotSet(statsEventData.adPage.toString())}, pageRessortTitle:${orNotSet(statsEventData.pageRessortTitle)}, pageCID:${orNotSet(statsEventData.pageCID)}]; """
        }

        // Add only if available
        if (!statsEventData.articleId.isNullOrEmpty()) {
            // characterCount and articleReadingRate are not passed through orNotSet but use the
            // Elvis operator inline. The non-null value is interpolated with its own string form,
            // and null becomes "(not set)".
            message += """[Article: ArticleId:${orNotSet(statsEventData.articleId)}, articleTitle:${orNotSet(statsEventData.articleTitle)}, articleTitleOnly:${orNotSet(statsEventData.articleTitleOnly)}, articleRessortTitle:${orNotSet(statsEventData.articleRessortTitle)}, characterCount:${statsEventData.characterCount ?: notSetText}, articleCID:${orNotSet(statsEventData.articleCID)}, articleReadingRate:${statsEventData.articleReadingRate ?: notSetText}]; """
        }
        // Add only if available
        if (!statsEventData.addonId.isNullOrEmpty()) {
            message += """[AddonId:${orNotSet(statsEventData.addonId)}]; """
        }
        // Add only if available
        if (!statsEventData.pushMessage.isNullOrEmpty()) {
            message += """[PushMessage:${orNotSet(statsEventData.pushMessage)}]; """
        }
        // Add only if available
        if (!statsEventData.pushPayload.isNullOrEmpty()) {
            message += """[PushPayload:${orNotSet(statsEventData.pushPayload)}]; """
        }
        // Add only if available
        if (!statsEventData.regionShortcut.isNullOrEmpty()) {
            message += """[RegionShortcut:${orNotSet(statsEventData.regionShortcut)}]; """
        }
        // Add only if available
        if (!statsEventData.searchTerm.isNullOrEmpty()) {
            message += """[SearchTerm:${orNotSet(statsEventData.searchTerm)}]; """
        }
        // Add only if available
        if (!statsEventData.url.isNullOrEmpty()) {
            message += """[Url:${orNotSet(statsEventData.url)}]; """
        }
        // Add only if available
        if (!statsEventData.urlTitle.isNullOrEmpty()) {
            message += """[UrlTitle:${orNotSet(statsEventData.urlTitle)}]; """
        }
        // Add only if available
        if (!statsEventData.voucherCode.isNullOrEmpty()) {
            message += """[VoucherCode:${orNotSet(statsEventData.voucherCode)}]; """
        }
        // Add only if available
        if (!statsEventData.widgetName.isNullOrEmpty()) {
            message += """[WidgetName:${orNotSet(statsEventData.widgetName)}]; """
        }
        // Add only if available
        if (!statsEventData.networkStatus.isNullOrEmpty()) {
            message += """[NetworkStatus:${orNotSet(statsEventData.networkStatus)}]; """
        }
        // Add only if available
        if (!statsEventData.productId.isNullOrEmpty()) {
            // Only productId decides whether this section appears. productType is printed
            // alongside it and falls back to "(not set)" when null.
            message += """[InAppPurchase: productId: ${orNotSet(statsEventData.productId)}, productType: ${orNotSet(statsEventData.productType)}]; """
        }

        // Add only if available
        if (!statsEventData.customPayload.isNullOrEmpty()) {
            message += """[CustomPayload:${orNotSet(statsEventData.customPayload)}]; """
        }

        // The message keeps its trailing "; " after the last section. It can be an empty string,
        // which logEvent still sends as the entry's message.
        return message
    }

    /**
     * Sends one INFO entry with the given category, message and object id. The call returns
     * immediately, and delivery happens asynchronously, so callers never learn whether the log
     * call succeeded.
     */
    private fun logEvent(category: String, payload: String, issueId: String) {
        // The preference is checked on every call, not just at initialize. Switching device
        // logging off stops all further entries even after initialize has returned this tracker.
        if (!preferencesHelper.isDeviceLogActivated) return

        // Only the calendar date is taken, with no time of day. Every entry logged on the same day
        // therefore carries the same time value from dateUtil.formatIsoDate.
        val date = LocalDate.now()
        // appKey, environment, deviceId, deviceType and clientInfo come from the lateinit fields
        // set in initialize. objectId is the issue id, or "" when the event has none.
        val logEntry = RemoteLogEntry(
            level = "INFO",
            category = category,
            time = dateUtil.formatIsoDate(date),
            appId = appKey,
            environment = environment,
            deviceId = deviceId,
            deviceType = deviceType,
            clientInfo = clientInfo,
            objectId = issueId,
            message = payload
        )

        // A new CoroutineScope is created for each entry, and its Job is never kept or cancelled.
        // Each entry is therefore sent independently on the IO dispatcher, with no ordering
        // guaranteed between entries.
        CoroutineScope(Dispatchers.IO).launch {
            val result = dataManager.log(logEntry)
            result.onSuccess {
                Timber.d("StatsWorkerRemoteLog -> log success (onSuccess) for ${logEntry.category}")

            }

            // Failures are only written to Timber with the error and the category. The entry is
            // not retried or queued, so it is lost.
            result.onError { error ->
                Timber.e(error, "StatsWorkerRemoteLog -> log error (onError) for ${logEntry.category}")
            }
        }
    }

    /**
     * Common path for every event callback in this class: message building, then sending. Adding a
     * field to the remote log means extending buildStatsDescription, not the individual callbacks.
     */
    private fun logStatsEvent(statsEventData: StatsEventData) {
        // A null issueId becomes "" so that the entry's objectId is never null.
        val issueId = statsEventData.issueId ?: ""
        val message = buildStatsDescription(statsEventData)
        // The event type's enum name becomes the entry's category. That name is what Timber prints
        // on success or failure.
        logEvent(statsEventData.eventType.name, message, issueId)
    }

    /**
     * Every callback from here on forwards unchanged to logStatsEvent. The event kind is
     * identified only through statsEventData.eventType, not by which method was called.
     */
    override fun onAboCodeScreen(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onAccessibilityRessortOverview(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onAccessibilityShelf(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleViewer(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onAudioPlayerPodcast(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onAudioPlayerTTS(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onAuthenticationView(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onBookmarks(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onDashBoard(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onEPaperViewer(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onFenlatro(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onLiveContent(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onMultishelf(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onNewsTickerScreen(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onOnboardingAboCodeScreen(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onOnboardingLoginScreen(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onOnboardingPrivacyScreen(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onOnboardingRegionSelect(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onOnboardingVersionInfo(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onOnboardingWelcome(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPreferences(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onRegionSelect(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onSearch(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onSearchInIssue(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onStartScreen(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onZalnoLor(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onTimedAudioPlayerPodcast(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onTimedAudioPlayerTTSArticle(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onTimedPresentArticle(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onTimedPresentArticleInPDF(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onTimedPresentPDFPage(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onIssueBackgroundDownloadBegins(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onIssueBackgroundDownloadEnds(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onIssueDownloadBegins(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onIssueDownloadEnds(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onIssueNotAuthorized(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onIssueOpen(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onIssueSelectedByUser(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onOpenSubissueDialog(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPresentArticle(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPresentPDFPage(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onEPaperViewerOpenPageNavigation(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPageOpenAddonWeblink(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleAddBookmark(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleDeleteBookmark(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleOpenAddonSlideshow(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleOpenAddonVideo(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleOpenAddonWeblink(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleOpenLinkExternal(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleOpenLinkInternal(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticlePrint(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleShareFB(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleShareMail(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleShareOther(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleShareTwitter(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onArticleViewerOpenTableOfContents(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onDashboardActionWidgetPerformURLAction(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onDashboardIssueWidgetShowAll(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onDashboardRSSWidgetOpenItem(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onDashboardRssWidgetPerformURLAction(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onDashboardWebWidgetPerformURLAction(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onDashboardWidgetOpenLink(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onDashboardWidgetOpenPodcast(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPresentNewsTickerChannel(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPresentNewsTickerItem(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onDeeplinkUserClickedOnIssueDeeplink(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onDeeplinkUserClickedOnVoucherDeeplink(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPushReceivedBGDownload(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPushUserClickedFGDownload(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPushUserClickedOnLivecontentNotification(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPushUserClickedOnMessageNotification(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPushUserClickedOnNewsNotification(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    /**
     * Reports enabled unconditionally. Whether anything is actually sent depends on the device-log
     * preference checked in initialize and in logEvent.
     */
    override fun isEnabled(): Boolean  = true

    override fun onPushUserClickedOnWebLinkNotification(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onReceivedPushNotification(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onSearchPerformSearchArchive(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onSearchPerformSearchIssue(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onSearchPerformSearchLocal(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onAboCodeRedeem(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onActivateRemoteLogging(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onAuthentificationViewPerformURLAction(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onCustomEventFromWebView(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onFenlaTroChooseDate(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onFenlaTroOpenDatePicker(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onInAppPurchase(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onOpenWebsite(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onPreferencesSendFeedback(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onRegionChange(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onUserLogin(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun onUserLogout(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    /**
     * G, M, U and n0 are public but not overrides. Like the callbacks, each forwards its data to
     * logStatsEvent.
     */
    fun G(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    fun M(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    fun U(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    fun n0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    // Reads the app and device values for the log entries; returns null while device logging is off.
    override fun initialize(): StatsTrackerBase? {
        // All five cached values are read only on this branch. If initialize runs while logging is
        // off, the lateinit fields stay unset even if the preference is switched on later.
        if (preferencesHelper.isDeviceLogActivated) {
            appKey = assetsHelper.getAppKey()
            deviceId = deviceHelper.getDeviceId()
            deviceType = deviceHelper.getDeviceType()
            clientInfo = assetsHelper.userAgent
            // The environment label is "test" when the portal address string contains the staging
            // host name, and "prod" otherwise. It is fixed here once and reused for every entry.
            environment = if ("https://portal.example".contains("backend.staging.example")) "test" else "prod"
            // Returning this signals that the tracker is ready and that its cached device and app
            // values are set.
            return this
        } else {
            // A null result tells the caller that this tracker is not usable while device logging
            // is off. No fields are assigned in this case.
            return null
        }
    }
}
