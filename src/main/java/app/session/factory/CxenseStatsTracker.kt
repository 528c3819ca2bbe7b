/*
 * Turns StatsEventData into Cxense page view and performance events, and every event goes out
 * through sendEvent. initialize must run first because it fills siteId, customerPrefix, origin and
 * appShortcut from resources. Until it has run, every builder returns null and presentArticle
 * returns early. sendEvent records lastPageViewId and lastPageViewRnd from each page view it
 * sends. Performance events need lastPageViewRnd to link to a page view, so they are dropped until
 * one has been sent, except in trackPerformanceEvent, which first sends a dummy page view. Missing
 * issue fields are sent as "(not set)".
 */
package app.session.factory

import android.content.Context
import androidx.annotation.Size
import app.analytics.AnalyticsType
import app.config.AppConfig
import app.config.PreferencesHelper
import app.stats.StatsEventData
import app.stats.StatsTrackerBase
import app.util.Sha256Hasher
import app.util.logDebug
import app.util.logVerbose
import app.util.logWarning
import at.apa.pdfwlclient.whitelabel.R
import com.cxense.cxensesdk.model.CustomParameter
import com.cxense.cxensesdk.model.Event
import com.cxense.cxensesdk.model.EventStatus
import com.cxense.cxensesdk.model.ExternalUserId
import com.cxense.cxensesdk.model.PageViewEvent
import com.cxense.cxensesdk.model.PerformanceEvent
import h4.f_2
import h4.i_2
import timber.log.Timber

/**
 * CxenseStatsTracker is a concrete implementation of the [StatsTrackerBase] class for Cxense.
 *
 * Site id, customer prefix, origin and credentials are read from string resources,
 * separate ones being used for test builds.
 */
internal class CxenseStatsTracker(
    private val context: Context,
    private val preferencesHelper: PreferencesHelper,
    private val assetsHelper: AppConfig
) : StatsTrackerBase(), TrackedScreensProvider {

    /**
     * Stays null until initialize runs with Cxense logging active. While it is null,
     * createPageViewEvent and presentArticle produce nothing.
     */
    private var siteId: String? = null
    private var customerPrefix: String? = null
    /**
     * Set in initialize as the customer prefix, a hyphen and the origin resource. For example,
     * prefix "abc" and origin "app" give "abc-app".
     */
    private var origin: String? = null
    private var appShortcut: String? = null
    /**
     * Written only by sendEvent for page views and never cleared. The previous value is handed
     * over just before it is replaced.
     */
    private var lastPageViewId: String? = null
    /**
     * Read by every performance event to link it to the latest page view. It is null until a page
     * view has been sent.
     */
    private var lastPageViewRnd: String? = null
    /**
     * Sent in place of null issue fields so that each custom parameter always has a value.
     */
    private val notSetText: String = "(not set)"
    /**
     * The keys below name the custom parameters. trackPerformanceEvent also uses this one on its
     * own.
     */
    private val issueIdKey: String = "issueId"
    private val issueDateKey: String = "issueDateStr"
    private val issueTypeKey: String = "issueBezugsart"
    private val issueContentTypeKey: String = "issueContentType"
    private val issueMutationKey: String = "issueMutation"
    private val issueMutationNameKey: String = "issueMutationName"
    private val statsIdKey: String = "statsId"
    private val provider: AnalyticsType = AnalyticsType.Cxense

    /**
     * Only null is replaced; an empty string is passed through unchanged.
     */
    private fun String?.valueOrNotSet(): String = this ?: notSetText

    /**
     * Returns the external user id for Cxense: the customer prefix as type and an id
     * derived from the abo number.
     */
    private fun createUserExternalId(): ExternalUserId {
        // The user id is the Sha256Hasher.sha256Hex result, not the raw abo number.
        val userId: String = Sha256Hasher.sha256Hex(preferencesHelper.getAboNumber())
        // Falls back to an empty type if customerPrefix was never set by initialize.
        val idType: String = customerPrefix ?: ""
        Timber.logVerbose("Stats -> ${getStatsProvider().name} -> Using type '$idType' with user id '$userId'")
        return ExternalUserId(idType, userId)
    }

    /**
     * Creates a page view event for [contentId] with optional custom parameters.
     * The abo number is attached as external user id if it is set and enabled in the resources.
     *
     * @return the event, or null while no site id is set.
     */
    private fun createPageViewEvent(
        contentId: String,
        customParameters: List<CustomParameter> = emptyList()
    ): PageViewEvent? {
        // Logs before the siteId check, so calls that later return null still show up in the
        // verbose log.
        Timber.logVerbose("Stats -> ${getStatsProvider().name} -> createPageViewEventWithContentId -> event id -> $contentId, params=${customParameters.paramsToString()}")

        // siteId is a mutable property, so this check does not smart-cast, and the builder call
        // below uses !!.
        if (siteId != null) {
            // The string passed to g is formed from siteId and contentId in the pattern shown.
            val pageViewEvent = PageViewEvent.Builder(siteId!!)
                .d(contentId)
                .e(System.currentTimeMillis().toString())
                .a(customParameters)
                .g(String.format("http://%s.content.id/%s", siteId, contentId))

            // The external user id is attached only when an abo number exists and the
            // CXENSE_SEND_ABO_NUMBER resource is true. Either condition failing sends the event
            // without it.
            if (preferencesHelper.getAboNumber().isNotEmpty()) {
                if (context.resources.getBoolean(R.bool.CXENSE_SEND_ABO_NUMBER)) {
                    pageViewEvent.b(createUserExternalId())
                }
            }

            return pageViewEvent.c()
        }

        return null
    }

    /**
     * Creates a performance event of [eventType] (1 to 30 characters) that is linked to the
     * page view identified by [pageViewRnd].
     *
     * @return the event, or null if pageViewRnd, site id or origin is missing.
     */
    private fun createPerformanceEvent(
        @Size(
            max = 30,
            min = 1
        ) eventType: String,
        customParameters: List<CustomParameter> = emptyList(),
        pageViewRnd: String?
    ): PerformanceEvent? {
        Timber.logVerbose("Stats -> ${getStatsProvider().name} -> createPerformanceEvent -> $eventType, pageViewRnd: $pageViewRnd, params=${customParameters.paramsToString()}")

        // All three are needed. pageViewRnd is null until a page view has been sent, and siteId
        // and origin are null until initialize has run.
        if (pageViewRnd != null && siteId != null && origin != null) {
            return PerformanceEvent.Builder(siteId!!, origin!!, eventType)
                .a(customParameters)
                .c(pageViewRnd).b()
        }

        return null
    }

    /**
     * Only used for logging. Each entry ends with ", ", including the last, and an empty list
     * yields an empty string.
     */
    private fun List<CustomParameter>.paramsToString(): String {
        val builder = StringBuilder()
        this.forEach { builder.append("${it.a()}: ${it.b()}, ") }
        return builder.toString()
    }

    /**
     * Always adds all seven parameters in this fixed order, with null fields sent as "(not set)".
     */
    private fun buildCustomParameters(statsEventData: StatsEventData): MutableList<CustomParameter> {
        return ArrayList<CustomParameter>().apply {
            this.add(CustomParameter(issueIdKey, statsEventData.issueId.valueOrNotSet()))
            this.add(CustomParameter(issueDateKey, statsEventData.issueDate.valueOrNotSet()))
            this.add(CustomParameter(issueTypeKey, statsEventData.issueType.valueOrNotSet()))
            this.add(CustomParameter(issueContentTypeKey, statsEventData.issueContentType.valueOrNotSet()))
            this.add(CustomParameter(issueMutationKey, statsEventData.issueMutation.valueOrNotSet()))
            this.add(CustomParameter(issueMutationNameKey, statsEventData.issueMutationName.valueOrNotSet()))
            this.add(CustomParameter(statsIdKey, statsEventData.statsId.valueOrNotSet()))
        }
    }

    // Uses the test resource when the package name contains "_test", else the production one.
    private fun resolveResourceString(
        context: Context,
        prodResId: Int,
        testResId: Int
    ): String = if (context.packageName.contains("_test")) context.resources.getString(testResId) else context.resources.getString(prodResId)

    /**
     * Null arrives when a builder lacked siteId, origin or pageViewRnd. Such events are logged and
     * dropped instead of failing.
     */
    private fun sendEvent(event: Event?) {
        if (event == null) {
            Timber.logWarning("Stats -> ${getStatsProvider().name} -> logEvent -> Passed Event is null")
            return
        }

        // Only page views change the stored state; performance events go straight to the send at
        // the end.
        if (event is PageViewEvent) {
            // Event is a PageView type
            lastPageViewRnd = event.l()

            // Before a new page view replaces it, report the active time of the previously sent one.
            if (lastPageViewId != null) {
                logVerbose(
                    Timber,
                    "Stats -> ${getStatsProvider().name} -> logEvent -> Track active time for last sent page view event with ID: $lastPageViewId"
                )
                // Has to run before lastPageViewId is overwritten below; swapping the two steps
                // would pass the new page view's id instead of the previous one.
                i_2.l.a().h(lastPageViewId!!)
            }
            lastPageViewId = event.a()
        }

        Timber.logVerbose("Stats -> ${getStatsProvider().name} -> logEvent -> Sending event to Cxense: $event")
        // Every non-null event, page view or performance, reaches this call.
        i_2.l.a().e(event)
    }

    /**
     * Both the Cxense logging setting and the privacy dialog flag must be true.
     */
    override fun isReadyToSend() =
        preferencesHelper.isSettingsStatisticsCxenseLoggingEnabled() && preferencesHelper.isPrivacyDialogShown()

    /**
     * This and the other trackPageViewOn* methods send a page view with the event type's enum name
     * as content id and no custom parameters.
     */
    override fun trackPageViewOnA(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnB(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnD(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnF(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnG(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnJ(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnK(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnL(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnN(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnO(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnP(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnQ(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnR(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnS(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    override fun trackPageViewOnZ(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name))
    }

    /**
     * Sends a performance event without custom parameters, linked to the last sent page view.
     */
    override fun trackPerformanceForPage(statsEventData: StatsEventData) {
        sendEvent(
            createPerformanceEvent(
                statsEventData.type.name,
                pageViewRnd = lastPageViewRnd
            )
        )
    }

    /**
     * Same behaviour as trackPerformanceForPage: no custom parameters, linked to the last page
     * view.
     */
    override fun trackPerformanceForRnd(statsEventData: StatsEventData) {
        sendEvent(
            createPerformanceEvent(
                statsEventData.type.name,
                pageViewRnd = lastPageViewRnd
            )
        )
    }

    override fun trackPerformanceEvent(statsEventData: StatsEventData) {
        // The dummy page view sets lastPageViewRnd through sendEvent. If siteId is null the dummy
        // is null too, lastPageViewRnd stays null, and the performance event below is dropped.
        if (lastPageViewRnd == null) {
            // Without a sent page view there is no pageViewRnd, so a dummy page view is sent first
            sendEvent(
                createPageViewEvent(
                    contentId = "CxenseDummyPageEvent"
                )
            )
        }
        // lastPageViewRnd is read after the dummy was sent, so on a first call it links to the
        // dummy page view.
        sendEvent(
            createPerformanceEvent(
                statsEventData.type.name,
                customParameters = listOf(
                    CustomParameter(
                        issueIdKey,
                        statsEventData.issueId.valueOrNotSet()
                    )
                ),
                pageViewRnd = lastPageViewRnd
            )
        )
    }

    /**
     * Unlike trackPerformanceEvent, sends all seven issue parameters and sends no dummy page view.
     * Without an earlier page view the event is dropped.
     */
    override fun trackPerformanceWithParams(statsEventData: StatsEventData) {
        sendEvent(
            createPerformanceEvent(
                statsEventData.type.name,
                customParameters = buildCustomParameters(statsEventData),
                pageViewRnd = lastPageViewRnd
            )
        )
    }

    /**
     * A page view carrying all seven issue parameters, built through the same siteId check as the
     * others.
     */
    override fun trackPageViewWithParams(statsEventData: StatsEventData) {
        sendEvent(createPageViewEvent(statsEventData.type.name, buildCustomParameters(statsEventData)))
    }

    override fun presentArticle(statsEventData: StatsEventData) {
        val path = "http://$appShortcut.$customerPrefix.publisher.example/${statsEventData.issueId}/article/${statsEventData.articleId}"

        // Returns without sending anything when siteId is null. The path has already been built by
        // then but is not used.
        val builder = PageViewEvent.Builder(siteId ?: return)
            .f(path)
            .e(System.currentTimeMillis().toString())
            .g(path)

        // The same two conditions as in createPageViewEvent decide whether the external user id is
        // attached.
        if (preferencesHelper.getAboNumber().isNotEmpty()) {
            if (context.resources.getBoolean(R.bool.CXENSE_SEND_ABO_NUMBER)) {
                builder.b(createUserExternalId())
            }
        }

        val pageViewEvent = builder.c()

        Timber.logVerbose("Stats -> ${getStatsProvider().name} -> presentArticle -> $path, pageViewEvent=$pageViewEvent")
        // Sent through sendEvent, so an article view also replaces lastPageViewRnd and hands over
        // the previous page view id, like any other page view.
        sendEvent(pageViewEvent)
    }

    override fun getStatsProvider() = provider

    /**
     * The supported events are exactly the screens returned by TrackedScreensProvider.
     */
    override fun getSupportedEvents() = getTrackedScreens()

    fun getContext(): Context = context

    /**
     * Returns this when Cxense logging is active and null otherwise. On null, all resource-backed
     * fields stay null, so no event can be built.
     */
    override fun initialize(): StatsTrackerBase? {
        if (assetsHelper.isLoggingCxenseIsActive()) {
            appShortcut = context.resources.getString(R.string.APPLICATION_SHORTCUT)
            siteId = resolveResourceString(context, R.string.CXENSE_SITE_ID, R.string.CXENSE_SITE_ID_TEST)
            customerPrefix = resolveResourceString(context, R.string.CXENSE_CUSTOMER_PREFIX, R.string.CXENSE_CUSTOMER_PREFIX_TEST)
            // Uses customerPrefix, which was assigned on the line above, so these two assignments
            // must stay in this order.
            origin = "$customerPrefix-" + resolveResourceString(context, R.string.CXENSE_ORIGIN, R.string.CXENSE_ORIGIN_TEST)

            // The f_2 object reads the user name and API key resources on each call rather than
            // once, using the same test or production choice as the other resources.
            i_2.l.a().c().i(object : f_2 {
                override fun a(): String = ""
                override fun b(): String =
                    resolveResourceString(context, R.string.CXENSE_USER_NAME, R.string.CXENSE_USER_NAME_TEST)
                override fun getApiKey(): String =
                    resolveResourceString(context, R.string.CXENSE_API_KEY, R.string.CXENSE_API_KEY_TEST)
            })

            // Each status is logged. A status whose b() is non-null is also logged at debug level
            // with its a() value as the event id.
            i_2.l.a().f(object : i_2.c {
                override fun a(statuses: List<EventStatus>) {
                    statuses.forEach { eventStatus ->
                        Timber.logVerbose("Stats -> ${getStatsProvider().name} -> eventStatus.isSent ${eventStatus.c()}")
                        eventStatus.b()?.let {
                            Timber.logDebug("Stats -> ${getStatsProvider().name} -> Error at sending event with id '${eventStatus.a()}'")
                        }
                    }
                }
            })

            // Both branches return this, and the flag only changes the log message. Whether the
            // abo number is attached is decided again for each page view.
            return if (context.resources.getBoolean(R.bool.CXENSE_SEND_ABO_NUMBER)) {
                Timber.logVerbose("Stats -> ${getStatsProvider().name} -> Cxense includes the abo number in page view / performance events if the user is logged in (can be changed in the cxense_analytics.xml)")
                this
            } else {
                Timber.logVerbose("Stats -> ${getStatsProvider().name} -> Cxense does not include the abo number in page view / performance events (can be changed in the cxense_analytics.xml)")
                this
            }
        }

        return null
    }
}
