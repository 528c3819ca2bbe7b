/*
 * Turns StatsEventData into named analytics events and sends them through the tracker returned by
 * r_2.o.a(). Each track method picks an EventType and may build a property list, either from fixed
 * fields through createProperty or from the issue, page and article groups in
 * buildEventProperties. sendEvent then appends page and page_type, builds the event object from
 * that list and passes it to tracker.f. initialize first hands a config built from the site id and
 * collection domain to r_2.o.c, then adds the persistent platform and user_id properties.
 * setUserProperty adds further persistent properties by the same route.
 */
package app.tracking

import android.content.Context
import androidx.annotation.VisibleForTesting
import app.analytics.AnalyticsType
import app.config.AppConfig
import app.config.PreferencesHelper
import app.stats.StatsEventData
import app.stats.StatsTrackerBase
import app.util.logVerbose
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.whitelabel.R
import p8.a_2
import p8.r_2
import s8.b_2
import s8.c
import s8.h_2
import s8.i_2
import timber.log.Timber

/**
 * context supplies the package name and the string resources, preferencesHelper supplies the
 * enablement and developer-mode flags, and assetsHelper gates initialize through
 * isLoggingPianoAnalyticsIsActive.
 */
class PianoStatsTracker(
    private val context: Context,
    private val preferencesHelper: PreferencesHelper,
    private val assetsHelper: AppConfig
) : StatsTrackerBase(), TrackedEvents {

    /**
     * Issue and page groups without article fields give ten plus four entries, and sendEvent
     * appends two more, so sixteen properties in all.
     */
    override fun trackIssuePageDisplay(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = true)
        // In every track method, eventType.name is used as both the page and the page_type value.
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    /**
     * Sends no property list, so sendEvent starts from its default empty list and the event
     * carries only page and page_type.
     */
    override fun trackPageDisplayT(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayU(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayV(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    /**
     * Same shape as the plain page-display methods, but with the click.action event name.
     */
    override fun trackActionSimpleG(statsEventData: StatsEventData) =
        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name)

    /**
     * A null productType or productId is sent as an empty string, because createProperty routes
     * each value through truncateValue.
     */
    override fun trackProductClick(statsEventData: StatsEventData) {
        val eventProperties: MutableList<h_2> = mutableListOf(
            createProperty("product", statsEventData.productType),
            createProperty("product_id", statsEventData.productId)
        )

        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    /**
     * The keyword is cut to 255 characters, and a null searchTerm is sent as an empty string; the
     * L and M variants below send the same single property.
     */
    override fun trackSearchKeyword(statsEventData: StatsEventData) {
        val eventProperties: MutableList<h_2> = mutableListOf()

        eventProperties.add(createProperty("ise_keyword", statsEventData.searchTerm))

        sendEvent(EventType.ClickSearch, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackSearchKeywordL(statsEventData: StatsEventData) {
        val eventProperties: MutableList<h_2> = mutableListOf()

        eventProperties.add(createProperty("ise_keyword", statsEventData.searchTerm))

        sendEvent(EventType.ClickSearch, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackSearchKeywordM(statsEventData: StatsEventData) {
        val eventProperties: MutableList<h_2> = mutableListOf()

        eventProperties.add(createProperty("ise_keyword", statsEventData.searchTerm))

        sendEvent(EventType.ClickSearch, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    /**
     * All three groups are included, giving eighteen entries from buildEventProperties plus page
     * and page_type, twenty in all.
     */
    override fun trackFullClickAction(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = true, sendArticleProps = true)
        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackPageDisplayD0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackFullClickActionE(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = true, sendArticleProps = true)
        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackPageDisplayE0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackActionSimpleB(statsEventData: StatsEventData) =
        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayB0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayN0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayJ0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayW(
        statsEventData: StatsEventData
    ) = sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayX(
        statsEventData: StatsEventData
    ) = sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayY(
        statsEventData: StatsEventData
    ) = sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayZ(
        statsEventData: StatsEventData
    ) = sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayA0(
        statsEventData: StatsEventData
    ) = sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayC0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayF0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayG0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayH0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    /**
     * Sends the same twenty properties as the full click action, but under the click.exit event
     * name.
     */
    override fun trackClickExit(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = true, sendArticleProps = true)
        sendEvent(EventType.ClickExit, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    /**
     * Same full property set, sent under click.navigation.
     */
    override fun trackClickNavigation(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = true, sendArticleProps = true)
        sendEvent(EventType.ClickNavigation, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    /**
     * Same full property set, sent as page.display.
     */
    override fun trackFullPageDisplay(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = true, sendArticleProps = true)
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackPageDisplayK0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayP0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)


    /**
     * Identical in properties and event type to trackFullClickAction.
     */
    override fun trackFullClickActionK(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = true, sendArticleProps = true)
        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackPageDisplayL0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    /**
     * The L, M, N and O exit variants all send the same full property set under click.exit.
     */
    override fun trackClickExitL(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = true, sendArticleProps = true)
        sendEvent(EventType.ClickExit, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }


    override fun trackPageDisplayM0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackClickExitM(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = true, sendArticleProps = true)
        sendEvent(EventType.ClickExit, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackClickExitN(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = true, sendArticleProps = true)
        sendEvent(EventType.ClickExit, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }


    override fun trackPageDisplayO0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackClickExitO(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = true, sendArticleProps = true)
        sendEvent(EventType.ClickExit, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackActionSimpleP(statsEventData: StatsEventData) =
        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayQ0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackActionSimpleQ(statsEventData: StatsEventData) =
        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayR0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPageDisplayS0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    /**
     * Six feed fields are added in a fixed order before page and page_type, so the event carries
     * eight properties, each cut to 255 characters or empty when null.
     */
    override fun trackFeedItemClick(statsEventData: StatsEventData) {
        val eventProperties: MutableList<h_2> = mutableListOf()

        eventProperties.add(createProperty("widget_name", statsEventData.widgetName))
        eventProperties.add(createProperty("feed_url", statsEventData.rssFeedUrl))
        eventProperties.add(createProperty("feed_name", statsEventData.rssFeedTitle))
        eventProperties.add(createProperty("feed_item_url", statsEventData.rssFeedItemUrl))
        eventProperties.add(createProperty("feed_item_title", statsEventData.rssFeedItemTitle))
        eventProperties.add(createProperty("feed_item_id", statsEventData.rssFeedItemId))

        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackPageDisplayT0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    /**
     * Only widget_name is added, so with page and page_type the event has three properties.
     */
    override fun trackWidgetClickU(statsEventData: StatsEventData) {
        val eventProperties: MutableList<h_2> = mutableListOf()

        eventProperties.add(createProperty("widget_name", statsEventData.widgetName))

        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackPageDisplayU0(statsEventData: StatsEventData) =
        sendEvent(EventType.PageDisplay, statsEventData.eventType.name, statsEventData.eventType.name)

    /**
     * Uses the login.successful event name and adds nothing beyond page and page_type.
     */
    override fun trackLoginSuccessful(statsEventData: StatsEventData) =
        sendEvent(EventType.LoginSuccessful, statsEventData.eventType.name, statsEventData.eventType.name)

    /**
     * podcastFeedTitle and podcastFeedUrl are read here, while trackFeedItemClick takes feed_name
     * and feed_url from rssFeedTitle and rssFeedUrl.
     */
    override fun trackFeedClick(statsEventData: StatsEventData) {
        // Three feed entries plus page and page_type give five properties in all.
        val eventProperties: MutableList<h_2> = mutableListOf()

        eventProperties.add(createProperty("widget_name", statsEventData.widgetName))
        eventProperties.add(createProperty("feed_name", statsEventData.podcastFeedTitle))
        eventProperties.add(createProperty("feed_url", statsEventData.podcastFeedUrl))

        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    /**
     * Same single widget_name property as trackWidgetClick, sent as click.action.
     */
    override fun trackWidgetActionY(statsEventData: StatsEventData) {
        val eventProperties: MutableList<h_2> = mutableListOf()

        eventProperties.add(createProperty("widget_name", statsEventData.widgetName))

        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackWidgetActionX(statsEventData: StatsEventData) {
        val eventProperties: MutableList<h_2> = mutableListOf()

        eventProperties.add(createProperty("widget_name", statsEventData.widgetName))
        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackWidgetClick(statsEventData: StatsEventData) {
        val eventProperties: MutableList<h_2> = mutableListOf()

        eventProperties.add(createProperty("widget_name", statsEventData.widgetName))

        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    /**
     * The push variants send only page and page_type under click.push.
     */
    override fun trackPushSimpleH(statsEventData: StatsEventData) =
        sendEvent(EventType.ClickPush, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPushSimpleG(statsEventData: StatsEventData) =
        sendEvent(EventType.ClickPush, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackActionSimpleF(statsEventData: StatsEventData) =
        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPushSimpleF(statsEventData: StatsEventData) =
        sendEvent(EventType.ClickPush, statsEventData.eventType.name, statsEventData.eventType.name)

    override fun trackPushSimple(statsEventData: StatsEventData) =
        sendEvent(EventType.ClickPush, statsEventData.eventType.name, statsEventData.eventType.name)

    /**
     * sendPageProps is false and sendArticleProps keeps its default of false, so only the ten
     * issue entries are built; with page and page_type that makes twelve.
     */
    override fun trackIssuePush(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = false)
        sendEvent(EventType.ClickPush, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    override fun trackActionSimple(statsEventData: StatsEventData) =
        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name)

    /**
     * Same twelve-entry issue-only set as trackIssuePush, but sent under click.action.
     */
    override fun trackIssueAction(statsEventData: StatsEventData) {
        val eventProperties = buildEventProperties(statsEventData, sendIssueProps = true, sendPageProps = false)
        sendEvent(EventType.ClickAction, statsEventData.eventType.name, statsEventData.eventType.name, eventProperties)
    }

    // Wraps a raw name as a piano-analytics property name
    private fun String.propertyName() = i_2(this)

    /**
     * Only read by verbose, where its enum name becomes part of the log prefix.
     */
    val analyticsType
        get() = AnalyticsType.PianoAnalytics

    /**
     * The custom getter has no backing field, so every access to tracker calls r_2.o.a() again
     * instead of reusing a stored instance.
     */
    val tracker: r_2
        @VisibleForTesting get() = r_2.o.a()

    /**
     * Returned by truncateValue for a null input, so missing values reach the event as empty
     * strings, never as null.
     */
    private val EMPTY_STRING: String = ""
    /**
     * Upper bound for string property values in truncateValue; longer strings are cut to exactly
     * this many characters.
     */
    private val PROPERTY_MAX_VALUE_LENGTH: Int = 255

    /**
     * Called only from initialize, after r_2.o.c has received the config, so both persistent
     * values are set through the freshly configured tracker.
     */
    private fun addGeneralProperties() {
        verbose("addGeneralProperties")
        // A package name containing "_test" selects the test platform string; the same check is
        // repeated in initialize to decide on log registration.
        val isTest = context.packageName.contains("_test")
        val platform = if (isTest) context.getString(R.string.piano_analytics_platform_test) else context.getString(R.string.piano_analytics_platform)
        // A null result from tracker.e() becomes an empty user_id instead of being skipped.
        val userId = tracker.e() ?: ""

        addPersistentProperty("platform", platform)
        addPersistentProperty("user_id", userId)
    }

    /**
     * Used only as the callback that initialize registers in development conditions; for each item
     * it joins the entries of e.b() as "x=y" pairs, for example "[k1=v1, k2=v2]", and writes one
     * verbose line per item.
     */
    private fun STATLogProcessedEvents(events: List<c>) =
        events.forEach { e ->
            val data = e.b().joinToString(
                separator = ", ",
                prefix = "[",
                postfix = "]",
                transform = { p: h_2 -> "${p.a()}=${p.b()}" })
            verbose("onProcess event: event name = '${e.a()}', event data = '$data'\"")
        }

    /**
     * For the wrapped name, tracker.d().b is called first and tracker.d().a second, with a b_2
     * holding a one-element set and true; the value is passed as given and is not truncated,
     * unlike createProperty.
     */
    private fun addPersistentProperty(name: String, value: String) {
        verbose("addPersistentProperty $name/$value")
        tracker.d().b(name.propertyName())
        tracker.d().a(b_2(setOf(h_2(name.propertyName(), value)), true))
    }

    /**
     * A string that parses as a double is sent as an Int, truncated toward zero, so "12.7" becomes
     * 12 and "1e12" clamps to Int.MAX_VALUE. A non-numeric value such as "4-5", or null, falls
     * through to createProperty as a truncated string.
     */
    private fun createValueProperty(name: String, value: String?): h_2 =
        if (value?.toDoubleOrNull() != null) {
            h_2(name.propertyName(), value.toDouble().toInt())
        } else {
            createProperty(name, value)
        }

    /**
     * Every string property built by the track methods passes through here, which applies the
     * 255-character limit and turns null into an empty string.
     */
    private fun createProperty(name: String, value: String?): h_2 =
            h_2(name.propertyName(), truncateValue(value))

    /**
     * Kotlin evaluates the default list anew on each call, so simple events never share state. A
     * caller's list is changed in place, with page and page_type appended after its own entries;
     * neither of these two values is truncated.
     */
    private fun sendEvent(eventName: EventType, page: String, pageType: String, propertyList: MutableList<h_2> = mutableListOf()) {
        propertyList.add(h_2("page".propertyName(), page))
        propertyList.add(h_2("page_type".propertyName(), pageType))
        // The event is built from eventName.value, for example "click.exit", and from the finished
        // list, so anything added after this line would not be sent.
        val pianoEvent = c.a_2(eventName.value).b(propertyList).a()

        verbose("event $page/$eventName sent")
        tracker.f(pianoEvent)
    }

    /**
     * A 300-character value keeps its first 255 characters, a value of exactly 255 passes
     * unchanged, and null gives EMPTY_STRING.
     */
    private fun truncateValue(value: String?): String =
            value?.let {
                if (value.length > PROPERTY_MAX_VALUE_LENGTH) {
                    it.substring(
                        0,
                        PROPERTY_MAX_VALUE_LENGTH
                    )
                } else {
                    it
                }
            } ?: EMPTY_STRING

    /**
     * Entries are added group by group in issue, page, article order, and each group's entries
     * keep a fixed order. The defaults include issue and page but leave out article fields, so
     * callers must pass sendArticleProps = true to get all eighteen entries.
     */
    private fun buildEventProperties(
        statsEventData: StatsEventData,
        sendIssueProps: Boolean = true,
        sendPageProps: Boolean = true,
        sendArticleProps: Boolean = false
    ): MutableList<h_2> {

        val eventProperties: MutableList<h_2> = mutableListOf()

        // Issue
        if (sendIssueProps) {
            // All ten issue entries go through createProperty, so any null issue field is still
            // present as an empty string rather than omitted.
            eventProperties.add(createProperty("issue_id", statsEventData.issueId))
            eventProperties.add(createProperty("stats_id", statsEventData.statsId))
            // content_publication_date and issue_date both come from issueDate, so they always
            // carry the same value.
            eventProperties.add(createProperty("content_publication_date", statsEventData.issueDate))
            eventProperties.add(createProperty("issue_date", statsEventData.issueDate))
            eventProperties.add(createProperty("issue_mutation", statsEventData.mutationShortcut))
            eventProperties.add(createProperty("issue_mutation_name", statsEventData.mutationName))
            eventProperties.add(createProperty("access_type", statsEventData.bezugsArt))
            eventProperties.add(createProperty("subissue_id", statsEventData.subIssueId))
            eventProperties.add(createProperty("subissue_mutation", statsEventData.subIssueMutationShortcut))
            eventProperties.add(createProperty("subissue_mutation_name", statsEventData.subIssueName))
        }

        // Page
        if (sendPageProps) {
            eventProperties.add(createProperty("page_id", statsEventData.pageId))
            // page_number is the only property sent through createValueProperty, so "5" arrives as
            // the Int 5 while a value such as "4-5" stays a string.
            eventProperties.add(createValueProperty("page_number", statsEventData.pageNumbers))
            eventProperties.add(createProperty("ressort_title", statsEventData.chapter))
            // isAdPage is sent as its string form, for example "true" or "false".
            eventProperties.add(createProperty("page_is_ad_page", statsEventData.isAdPage.toString()))
        }

        // Article
        if (sendArticleProps) {
            // The four article entries are added only when sendArticleProps is true; of the shown
            // callers, only the full click, exit, navigation and page-display methods set it.
            eventProperties.add(createProperty("article_id", statsEventData.articleId))
            eventProperties.add(createProperty("content_title", statsEventData.articleTitle))
            // A null articleTextChars or progressPercent becomes null after the safe call and is
            // then sent as an empty string by createProperty.
            eventProperties.add(
                createProperty(
                    "content_character_count",
                    statsEventData.articleTextChars?.toString()
                )
            )
            eventProperties.add(
                createProperty(
                    "content_reading_rate",
                    statsEventData.progressPercent?.toString()
                )
            )
        }

        return eventProperties
    }

    /**
     * With analyticsType fixed, each message is prefixed with "Stats -> PianoAnalytics -> ".
     */
    private fun verbose(message: String) {
        Timber.logVerbose("Stats -> ${analyticsType.name} -> $message")
    }

    /**
     * Returns this only when the config flag is on and both resource strings are non-empty, and
     * returns null otherwise; in the null case the tracker is never configured and no general
     * properties are added.
     */
    override fun initialize(): StatsTrackerBase? {
        val siteId = context.resources.getString(R.string.piano_analytics_siteId)
        val collectionDomain = context.resources.getString(R.string.piano_analytics_collectionDomain)

        val isPianoAnalyticsActive = assetsHelper.isLoggingPianoAnalyticsIsActive()

        return if (isPianoAnalyticsActive && siteId.isNotEmpty() && collectionDomain.isNotEmpty()) {
            // siteId must be a decimal integer string, because toInt throws NumberFormatException
            // for anything else, such as "12a".
            val pianoConfig = a_2.a_3(collectionDomain, siteId.toInt()).a()
            r_2.o.c(context, pianoConfig)

            addGeneralProperties()

            val isTest = context.packageName.contains("_test")

            // The processed-event logging callback is registered if any one of the three
            // conditions holds: a dev build, developer mode or a test package.
            if (APAWlApp.isDevVersion() || preferencesHelper.isDeveloperMode() || isTest) {
                tracker.h { events -> STATLogProcessedEvents(events) }
            }

            this
        } else {
            null
        }
    }

    /**
     * Both preferences must be true; this check reads only preferencesHelper and does not depend
     * on whether initialize succeeded.
     */
    override fun isEnabled(): Boolean {
        return preferencesHelper.isSettingsStatisticsPianoAnalyticsLoggingEnabled() && preferencesHelper.isPrivacyDialogShown()
    }

    override fun setUserProperty(userPropertyKey: String, userPropertyValue: String) {
        verbose("setUserProperty $userPropertyKey/$userPropertyValue")
        // Only these three keys are mapped to persistent properties under new names; any other key
        // is logged by the verbose call above and otherwise ignored, since the when has no else
        // branch.
        when (userPropertyKey) {
            "region" -> addPersistentProperty("content_realm", userPropertyValue)
            "freedaysActive" -> addPersistentProperty("free_days_active", userPropertyValue)
            "userLoggedIn" -> addPersistentProperty("user_login_status", userPropertyValue)
        }
    }

    /**
     * Each value string is passed to c.a_2 in sendEvent, so changing one changes the event name
     * that is sent for every track method using that constant.
     */
    enum class EventType(val value: String) {
        PageDisplay("page.display"),
        ClickAction("click.action"),
        ClickNavigation("click.navigation"),
        ClickSearch("click.search"),
        ClickPush("click.push"),
        ClickExit("click.exit"),
        LoginSuccessful("login.successful"),
        ;
    }
}
