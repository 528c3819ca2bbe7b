/*
 * Turns statistics events into labels and parameter maps, then hands them to the client from
 * getMappClient, either as an event through sendEvent or as a screen through sendScreen. Most
 * handlers start from baseParams and then overwrite the page type. Some handlers also add issue,
 * sub-issue or article fields through addEventDetails. Parameter keys join the string from a
 * prefix constant's b() with a resource string, and paramKey picks that resource by name. initMapp
 * configures the client and returns this tracker, or null when Mapp logging is inactive or no id
 * is set. isEnabled needs two preference flags.
 */
package app.mapp

import android.content.Context
import androidx.annotation.VisibleForTesting
import at.apa.pdfwlclient.whitelabel.R
import app.config.AppConfig
import app.config.PreferencesHelper
import app.analytics.AnalyticsType
import app.stats.StatsEventData
import app.stats.StatsTrackerBase
import app.util.logVerbose
import sd.d_2
import sd.e_2
import sd.j_2
import sd.k_2
import timber.log.Timber

@Suppress("unused", "SpellCheckingInspection")
class MappStatsTracker(private val context: Context,
                       private val preferencesHelper: PreferencesHelper,
                       private val assetsHelper: AppConfig)
    : StatsTrackerBase(), TrackedScreens {

    /**
     * nullToDefault and truncateValue replace null with this value, so every value put into a
     * parameter map is a non-null String.
     */
    private val defaultValue = ""
    /**
     * Upper bound for truncateValue: a 300-character string keeps its first 255 characters, and
     * one of 255 or fewer is returned unchanged.
     */
    private val maxValueLength = 255

    /**
     * In the shown code this only feeds the log lines in sendEvent and sendScreen.
     */
    val analyticsType: AnalyticsType = AnalyticsType.Mapp

    /**
     * Null becomes the default before the length check, so truncateValue(null) returns it rather
     * than failing. Only trackWidgetOpenLink calls this here.
     */
    private fun truncateValue(value: String?): String {
        var newString = value ?: defaultValue
        if (newString.length > maxValueLength) {
            newString = newString.substring(0, maxValueLength)
        }
        return newString
    }

    private fun nullToDefault(value: String?): String {
        return value ?: defaultValue
    }

    /**
     * Each call returns a new mutable map, so a handler can add or overwrite keys without
     * affecting other calls. The page type is "ePaper / " plus the event type's enum name, so a
     * Search event gives "ePaper / Search". A handler that sets its own page type must write under
     * this same key to replace the default.
     */
    private fun baseParams(data: StatsEventData): MutableMap<String, String> {
        val params = mutableMapOf<String, String>()

        // The category and the first page parameter use the resource's string inside the key and
        // its entry name as the value.
        params[e_2.PAGE_CATEGORY.b() + context.resources.getString(R.string.ePaper)] = context.resources.getResourceEntryName(R.string.ePaper)
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.ePaper_app_Android)] = context.resources.getResourceEntryName(R.string.ePaper_app_Android)
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.pageType)] = "ePaper / ${data.eventType.name}"

        // Login is "1" when a non-empty aboNumber is stored, otherwise "0".
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.logIn)] = if (preferencesHelper.aboNumber.isNotEmpty()) "1" else "0"
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.mpsStatsId)] = nullToDefault(data.statsId)

        // The platform key is added only when the platform value resource is non-empty, so a build
        // with an empty value sends no platform key at all.
        val platform = context.resources.getString(R.string.mpsPlatformValue)
        if (platform.isNotEmpty()) {
            params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.mpsPlatform)] = context.resources.getString(R.string.mpsPlatformValue)
        }

        return params
    }

    /**
     * paramKey(true, "duration") gives the PAGE_PARAM prefix followed by the mpsDuration string.
     * paramKey(false, "duration") gives the EVENT_PARAM prefix with the same suffix. A name not
     * listed in the when adds nothing and returns the bare prefix, so several such names would
     * share one key.
     */
    private fun paramKey(pageEvent: Boolean, parameter: String): String {
        var prefix = if (pageEvent) e_2.PAGE_PARAM.b() else e_2.EVENT_PARAM.b()

        when (parameter) {
            "duration" -> prefix += context.resources.getString(R.string.mpsDuration)
            "pageNrShort" -> prefix += context.resources.getString(R.string.mpsPageNrShort)
            "issueId" -> prefix += context.resources.getString(R.string.mpsIssueId)
            "issueDate" -> prefix += context.resources.getString(R.string.mpsIssueDate)
            "mutation" -> prefix += context.resources.getString(R.string.mpsIssueMutation)
            "mutationName" -> prefix += context.resources.getString(R.string.mpsIssueMutationName)
            "bezugsArt" -> prefix += context.resources.getString(R.string.mpsBezugsart)
            "articleId" -> prefix += context.resources.getString(R.string.mpsArticleId)
            "articleTitleOnly" -> prefix += context.resources.getString(R.string.mpsArticleTitleOnly)
            "ressortTitle" -> prefix += context.resources.getString(R.string.mpsRessortTitle)
            "subIssueId" -> prefix += context.resources.getString(R.string.mpsSubissueId)
            "subIssueMutation" -> prefix += context.resources.getString(R.string.mpsSubissueMutation)
            "subIssueMutationName" -> prefix += context.resources.getString(R.string.mpsSubissueMutationName)
            "mpsIsdoublePage" -> prefix += context.resources.getString(R.string.mpsIsdoublePage)
        }

        return prefix
    }

    /**
     * Fills params in place. Each flag adds one group of fields, and pageEvent picks the
     * PAGE_PARAM or EVENT_PARAM prefix for every key.
     */
    private fun addEventDetails(
            data: StatsEventData, 
            params: MutableMap<String, String>, 
            pageEvent: Boolean, 
            isIssue: Boolean, 
            isSubIssue: Boolean, 
            isArticle: Boolean
    ): Unit {
        if (isIssue) {
            params[paramKey(pageEvent, "issueId")] = nullToDefault(data.issueId)
            params[paramKey(pageEvent, "issueDate")] = nullToDefault(data.issueDate)
            params[paramKey(pageEvent, "mutation")] = nullToDefault(data.mutation)
            params[paramKey(pageEvent, "mutationName")] = nullToDefault(data.mutationName)
            params[paramKey(pageEvent, "bezugsArt")] = nullToDefault(data.bezugsArt)
            // Every dot in the duration's string form becomes a comma, so 12.5 is sent as 12,5.
            params[paramKey(pageEvent, "duration")] = nullToDefault(data.duration.toString().replace("\\.".toRegex(), ","))
        }

        if (isSubIssue) {
            params[paramKey(pageEvent, "pageNrShort")] = nullToDefault(data.pageNrShort)

            // The sub-issue id is taken from data.issueId, the same source as the issueId key
            // above.
            params[paramKey(pageEvent, "subIssueId")] = nullToDefault(data.issueId)
            params[paramKey(pageEvent, "subIssueMutation")] = nullToDefault(data.subIssueMutation)
            params[paramKey(pageEvent, "subIssueMutationName")] = nullToDefault(data.subIssueMutationName)

            // When isArticle is also set, the article block below writes this key again
            // unconditionally. So trackPdfPageScreen omits an empty ressort title, while the
            // article and TTS handlers send it as the default value.
            if (!data.ressortTitle.isNullOrEmpty()) {
                params[paramKey(pageEvent, "ressortTitle")] = nullToDefault(data.ressortTitle)
            }

            params[paramKey(pageEvent, "mpsIsdoublePage")] = if (data.isDoublePage) "1" else "0"
        }

        if (isArticle) {
            params[paramKey(pageEvent, "articleId")] = nullToDefault(data.articleId)
            params[paramKey(pageEvent, "articleTitleOnly")] = nullToDefault(data.articleTitleOnly)
            params[paramKey(pageEvent, "ressortTitle")] = nullToDefault(data.ressortTitle)
        }
    }

    /**
     * Both send methods lock this tracker, so one send's log line and client hand-off never
     * interleave with another send running on a different thread.
     */
    @Synchronized private fun sendEvent(eventName: String, params: MutableMap<String, String>): Unit {
        Timber.logVerbose("Stats -> ${analyticsType.name} -> logMappEvent -> $eventName, params=$params")
        getMappClient().c(eventName, params)
    }

    /**
     * Like sendEvent, but the map goes to the client's d method. The two download handlers use
     * sendEvent, and every other handler uses this path.
     */
    @Synchronized private fun sendScreen(eventName: String, params: MutableMap<String, String>): Unit {
        Timber.logVerbose("Stats -> ${analyticsType.name} -> logMappScreen -> $eventName, params=$params")
        getMappClient().d(eventName, params)
    }

    override fun trackDownloadStarted(statsEventData: StatsEventData): Unit {
        // Foreground and background download ends share this label and differ only in the event parameter key.
        // Neither uses baseParams, so no page parameters are sent. Null fields appear as "null" in
        // the label.
        val label = "ePaper / Download / ${statsEventData.issueId} / ${statsEventData.issueDate} / ${statsEventData.mutation} / ${statsEventData.mutationName}"

        val params = mutableMapOf<String, String>()
        // The key is the EVENT_PARAM prefix plus the literal "8", with value "1".
        params[e_2.EVENT_PARAM.b() + "8"] = "1"

        sendEvent(label, params)
    }

    override fun trackDownloadFinished(statsEventData: StatsEventData): Unit {
        val label = "ePaper / Download / ${statsEventData.issueId} / ${statsEventData.issueDate} / ${statsEventData.mutation} / ${statsEventData.mutationName}"

        val params = mutableMapOf<String, String>()
        params[e_2.EVENT_PARAM.b() + "9"] = "1"

        sendEvent(label, params)
    }

    /**
     * Replaces the page type with the fixed podcast-episode value and adds duration under a
     * PAGE_PARAM key. No issue or article fields are sent. A null podcastName or episodeTitle
     * shows as "null" in the label.
     */
    override fun trackPodcastScreen(statsEventData: StatsEventData): Unit {
        val label = "ePaper / Podcast / ${statsEventData.podcastName} / ${statsEventData.episodeTitle}"

        val params = baseParams(statsEventData)
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.pageType)] = "ePaper / AudioPlayerPodcast / Episode"
        params[paramKey(true, "duration")] = nullToDefault(statsEventData.duration.toString().replace("\\.".toRegex(), ","))

        sendScreen(label, params)
    }

    /**
     * addEventDetails runs before the page type is overwritten, so the TTS voice value wins. The
     * duration and pageNrShort lines then rewrite values already set under the same keys.
     */
    override fun trackTtsScreen(statsEventData: StatsEventData): Unit {
        val label = "ePaper / TTS"

        val params = baseParams(statsEventData)
        addEventDetails(statsEventData, params, true, true, true, true)
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.pageType)] = "ePaper / AudioPlayerTTS / ${statsEventData.ttsVoice}"
        params[paramKey(true, "duration")] = nullToDefault(statsEventData.duration.toString().replace("\\.".toRegex(), ","))
        params[paramKey(true, "pageNrShort")] = nullToDefault(statsEventData.pageNrShort)

        sendScreen(label, params)
    }

    /**
     * The label uses the ressort title when it is non-empty, otherwise the sub-issue mutation
     * name, or the empty default if that is null. With ressortTitle "Sport" the label starts
     * "Sport / "; with a null ressortTitle and subIssueMutationName "Local" it starts "Local / ".
     */
    override fun trackArticleScreen(statsEventData: StatsEventData): Unit {
        val subIssueName = nullToDefault(statsEventData.subIssueMutationName)
        val ressortName = if (!statsEventData.ressortTitle.isNullOrEmpty()) nullToDefault(statsEventData.ressortTitle) else subIssueName
        val label = "$ressortName / ${statsEventData.articleTitleOnly} / ${statsEventData.issueDate}"

        val params = baseParams(statsEventData)
        addEventDetails(statsEventData, params, true, true, true, true)
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.pageType)] = "ePaper / Artikel"

        sendScreen(label, params)
    }

    /**
     * Uses the same label rule as trackArticleScreen, with pageNrShort in place of the title.
     * isArticle is false, so no article keys are sent. A null subIssueMutationName appears as
     * "null" in the page type.
     */
    override fun trackPdfPageScreen(statsEventData: StatsEventData): Unit {
        val subIssueName = nullToDefault(statsEventData.subIssueMutationName)
        val ressortName = if (!statsEventData.ressortTitle.isNullOrEmpty()) nullToDefault(statsEventData.ressortTitle) else subIssueName
        val label =  "$ressortName / ${statsEventData.pageNrShort} / ${statsEventData.issueDate}"

        val params = baseParams(statsEventData)
        addEventDetails(statsEventData, params, true, true, true, false)
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.pageType)] = "ePaper / PDFSeite / ${statsEventData.subIssueMutationName}"

        sendScreen(label, params)
    }

    /**
     * Sends only the base parameters under the event type's enum name. The generic handlers below
     * follow the same shape.
     */
    override fun trackIssueScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    /**
     * Returns true only when both the Mapp statistics setting and the privacy-dialog-shown flag
     * are true.
     */
    override fun isEnabled(): Boolean {
        return preferencesHelper.isSettingsStatisticsMappLoggingEnabled && preferencesHelper.isPrivacyDialogShown
    }

    /**
     * The screen name is a fixed string rather than the event type name, and the page type is
     * overwritten with the audio podcast value.
     */
    override fun trackAudioPodcastScreen(statsEventData: StatsEventData): Unit {
        val params = baseParams(statsEventData)
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.pageType)] =  "ePaper / AudioPlayerPodcast"

        sendScreen("AudioPlayerPodcast", params)
    }

    override fun trackAudioTtsScreen(statsEventData: StatsEventData): Unit {
        val params = baseParams(statsEventData)
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.pageType)] =  "ePaper / AudioPlayerTTS"

        sendScreen("AudioPlayerTTS", params)
    }

    override fun trackSectionScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackSearchScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackSettingsScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    /**
     * initMapp and both send methods fetch the client through this accessor on every call. The
     * tracker keeps no reference to it.
     */
    @VisibleForTesting
    fun getMappClient(): j_2 {
        return j_2.f_4.a()
    }

    override fun initMapp(): StatsTrackerBase? {
        // Returns null when Mapp logging is inactive in the app config or the chosen id resource
        // is empty.
        if (assetsHelper.isLoggingMappIsActive) {
            // test builds (package name containing "_test") use the test id and domain
            val id = if (context.getPackageName().contains("_test")) context.resources.getString(R.string.LOGGING_MAPP_ID_TEST) else context.resources.getString(R.string.LOGGING_MAPP_ID)
            if (id.isEmpty()) {
                return null
            }

            // The domain uses the same package-name test as the id, so a test id is never paired
            // with the production domain.
            val domain = if (context.getPackageName().contains("_test")) context.resources.getString(R.string.LOGGING_MAPP_DOMAIN_TEST) else context.resources.getString(R.string.LOGGING_MAPP_DOMAIN)

            // The config is built from a one-element id list and the domain through the chained
            // builder calls. It is then passed with the context to the client's a method.
            val config = k_2.a_2(listOf(id), domain)
                    .d(d_2.a_2.BASIC)
                    .c(true, 5000)
                    .b()
                    .a()
            getMappClient().a(context, config)

            // Returning this lets initialize in TrackedScreens hand back the configured instance.
            return this
        }

        return null
    }

    override fun trackLoginScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackRegionScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackStartScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackOnboardingScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackBookmarksScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackZalnoLorScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackLiveContentScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackShelfScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackPreferencesScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackSearchInIssueScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackAbout(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    override fun trackDashboardScreen(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    /**
     * Sends only the base parameters under the event type name. Unlike trackArticleScreen, it adds
     * no article fields.
     */
    override fun trackTimedArticle(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    /**
     * Like trackTimedArticle, this sends no page or sub-issue details.
     */
    override fun trackTimedPdfPage(statsEventData: StatsEventData): Unit {
        val label = statsEventData.eventType.name
        val params = baseParams(statsEventData)

        sendScreen(label, params)
    }

    /**
     * truncateValue cuts the label to 255 characters, so a 300-character section-and-title label
     * keeps its first 255. Login is recomputed with the same rule as baseParams and gives the same
     * value.
     */
    override fun trackWidgetOpenLink(statsEventData: StatsEventData): Unit {
        val label = truncateValue("ePaper / Widget / ${statsEventData.widgetSection} / ${statsEventData.widgetTitle}")
        val params = baseParams(statsEventData)
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.pageType)] = "ePaper / Widget"
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.logIn)] = if (preferencesHelper.aboNumber.isNotEmpty()) "1" else "0"

        sendScreen(label, params)
    }

    /**
     * This label is not truncated, unlike trackWidgetOpenLink's. A null podcastName shows as
     * "null".
     */
    override fun trackWidgetPodcast(statsEventData: StatsEventData): Unit {
        val label = "ePaper / Widget / Podcast / ${statsEventData.podcastName}"
        val params = baseParams(statsEventData)
        params[e_2.PAGE_PARAM.b() + context.resources.getString(R.string.pageType)] = "ePaper / Widget / Podcast"

        sendScreen(label, params)
    }
}
