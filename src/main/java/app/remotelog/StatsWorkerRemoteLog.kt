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

    private val context: Context = context
    private val assetsHelper: AppConfig = assetsHelper
    private val preferencesHelper: PreferencesHelper = preferencesHelper
    private val deviceHelper: DeviceHelper = deviceHelper
    /**
     * These lateinit fields are assigned only in initialize(), and only while device logging is
     * on; reading one before that throws UninitializedPropertyAccessException.
     */
    private lateinit var environment: String
    private lateinit var appKey: String
    private lateinit var deviceId: String
    private lateinit var deviceType: String
    private lateinit var clientInfo: String
    private val logTarget = AnalyticsType.RemoteLog
    private val notSetText = "(not set)"

    /**
     * Only null becomes "(not set)"; an empty string is kept as an empty value.
     */
    private fun orNotSet(s: String?): String = s ?: notSetText

    /**
     * Builds the message body from fixed sections in a fixed order, each ending in "; ". A section
     * is added only when its key field is non-empty, and returns "" when none is. For example,
     * issueId "42" with all else null gives "[Issue: issueId:42, issueDate:(not set), ...]; ".
     */
    private fun buildStatsDescription(statsEventData: StatsEventData): String {
        var message = ""

        // Add only if available
        if (!statsEventData.issueId.isNullOrEmpty()) {
            // The key field is non-empty here, so only the other fields of the section can show
            // "(not set)".
            message += """[Issue: issueId:${orNotSet(statsEventData.issueId)}, issueDate:${orNotSet(statsEventData.issueDate)}, contentType:${orNotSet(statsEventData.contentType)}, mutationShortcut:${orNotSet(statsEventData.mutationShortcut)}, mutation:${orNotSet(statsEventData.mutationName)}, subIssueId:${orNotSet(statsEventData.subIssueId)}, subIssueMutation:${orNotSet(statsEventData.subIssueMutationName)}, subIssueMutationShortcut:${orNotSet(statsEventData.subIssueMutationShortcut)}, subIssueDate:${orNotSet(statsEventData.subIssueDate)}, bezugsArt:${orNotSet(statsEventData.bezugsArt)}, statsId:${orNotSet(statsEventData.statsId)}]; """
        }

        // Add only if available
        if (!statsEventData.pageId.isNullOrEmpty()) {
            // toString() always returns a non-null string, so orNotSet never substitutes for the
            // two flags; a null flag would print as "null".
            message += """[Page: pageId:${orNotSet(statsEventData.pageId)}, pageNr:${orNotSet(statsEventData.pageNr)}, pageNrShort:${orNotSet(statsEventData.pageNrShort)}, pageDoublePage:${orNotSet(statsEventData.pageDoublePage.toString())}, adPage:${orNotSet(statsEventData.adPage.toString())}, pageRessortTitle:${orNotSet(statsEventData.pageRessortTitle)}, pageCID:${orNotSet(statsEventData.pageCID)}]; """
        }

        // Add only if available
        if (!statsEventData.articleId.isNullOrEmpty()) {
            // characterCount and articleReadingRate are formatted through string templates with
            // the elvis operator, since orNotSet only takes strings.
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
            // This section is keyed on productId alone, so productType can still read "(not set)".
            message += """[InAppPurchase: productId: ${orNotSet(statsEventData.productId)}, productType: ${orNotSet(statsEventData.productType)}]; """
        }

        // Add only if available
        if (!statsEventData.customPayload.isNullOrEmpty()) {
            message += """[CustomPayload:${orNotSet(statsEventData.customPayload)}]; """
        }

        return message
    }

    /**
     * The preference is checked on every call, so switching device logging off stops sending at
     * once without calling initialize() again.
     */
    private fun logEvent(category: String, payload: String, issueId: String) {
        if (!preferencesHelper.isDeviceLogActivated) return

        // LocalDate has no time of day, so every entry from the same day carries the same time
        // value.
        val date = LocalDate.now()
        // Every stats entry is sent at level INFO, with the issue id as objectId.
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

        // Sending runs on its own scope, not tied to any lifecycle, so logEvent returns before the
        // entry is sent. Entries sent in quick succession can arrive out of order, and a failed
        // send is only written to the local log, never retried.
        CoroutineScope(Dispatchers.IO).launch {
            val result = dataManager.log(logEntry)
            result.onSuccess {
                Timber.d("StatsWorkerRemoteLog -> log success (onSuccess) for ${logEntry.category}")

            }

            result.onError { error ->
                Timber.e(error, "StatsWorkerRemoteLog -> log error (onError) for ${logEntry.category}")
            }
        }
    }

    private fun logStatsEvent(statsEventData: StatsEventData) {
        // Events without an issue still get logged, with an empty objectId.
        val issueId = statsEventData.issueId ?: ""
        val message = buildStatsDescription(statsEventData)
        // The category is the event type name, so entries are told apart by the event data rather
        // than by which override was called.
        logEvent(statsEventData.eventType.name, message, issueId)
    }

    /**
     * All the overrides below route into logStatsEvent, so they all build and send the same entry
     * shape.
     */
    override fun z(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun y(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun x(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun w(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun v(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun u(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun t(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun s(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun r(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun q(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun p(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun o(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun n(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun m(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun l(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun k(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun j(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun i(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun h(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun g(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun f(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun e(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun d(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun c(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun b(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun `Z`(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun K(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun J(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun g0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun U0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun i0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun I0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun q0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun c0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun X(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun m0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun l0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun O0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun M0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun J0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun p0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun K0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun V(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun A(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun j0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun r0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun o0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun b0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun W(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun Q0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun h0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun B(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun S0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun C0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun R0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun C(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun w0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun F0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun I(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun k0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun e0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun s0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun v0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun N(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun x0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun u0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun Q(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun E0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun a0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun z0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun L(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun L0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun isEnabled(): Boolean  = true

    override fun A0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun Y(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun t0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun G0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun O(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun B0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun H0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun T(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun D(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun H(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun y0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun T0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun d0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun P0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun f0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun D0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    override fun F(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    fun G(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    fun M(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    fun U(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    fun n0(statsEventData: StatsEventData) = logStatsEvent(statsEventData)

    // Reads the app and device values for the log entries; returns null while device logging is off.
    override fun initialize(): StatsTrackerBase? {
        if (preferencesHelper.isDeviceLogActivated) {
            // These are the only writes to the lateinit fields; if this branch is skipped they
            // stay unassigned.
            appKey = assetsHelper.getAppKey()
            deviceId = deviceHelper.getDeviceId()
            deviceType = deviceHelper.getDeviceType()
            clientInfo = assetsHelper.userAgent
            environment = if ("https://portal.example".contains("backend.staging.example")) "test" else "prod"
            return this
        } else {
            return null
        }
    }
}
