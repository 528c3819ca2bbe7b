/*
 * Turns timed-presentation stats into MpsStatisticEvent objects and hands them to a
 * StatisticsTracker sender that initialize builds. Each log method creates a base event keyed by
 * the stored statistics UUID, fills it through the chained apply*Fields extensions, adds timing
 * values and passes it to the sender. The sender is the only shared state. It stays null until
 * initialize succeeds, so log, user-property and foreground/background calls made before then do
 * nothing. Foreground and background start and stop the sender.
 */
package app.statistics2

import app.analytics.AnalyticsType
import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.work.WorkManager
import at.apa.statistictracker.data.model.statisticevent.MpsStatisticEvent
import app.config.AppConfig
import app.config.PreferencesHelper
import database.DatabaseBuilder
import database.DbCredentials
import driver.DriverFactory
import statistics.StatisticsTracker
import app.stats.StatsEventData
import app.stats.StatsTrackerBase
import userproperty.UserProperty
import userproperty.UserPropertyValue
import app.util.logVerbose
import app.util.logWarning
import timber.log.Timber

/**
 * Converts StatisticsEvents to stats which can be understood by MPS and sends them.
 */
class MpsStatsTracker(
    private val context: Context,
    private val assetsHelper: AppConfig,
    private val preferencesHelper: PreferencesHelper,
    private val workManager: WorkManager
    ) : StatsTrackerBase(), TimedPresentStats {

    override val analyticsType = AnalyticsType.MpsAnalytics
        get() = field
    /**
     * Stays null until initialize builds it, and every use goes through ?., so calls made before a
     * successful initialize are silently dropped.
     */
    private var sender: StatisticsTracker? = null

    override fun setUserProperty(userPropertyKey: String, userPropertyValue: String) {
        Timber.logVerbose("Stats -> ${analyticsType.name} -> setUserProperty: $userPropertyKey: $userPropertyValue")

        val userProperty = createUserProperty(userPropertyKey, userPropertyValue)
        // Unknown keys and boolean text that does not parse strictly both give null here, so
        // nothing reaches the sender.
        if (userProperty == null) {
            Timber.logVerbose("Stats -> ${analyticsType.name} -> creating user property failed")
            return
        }

        sender?.setUserProperty(userProperty)
    }

    override fun logTimedPresentArticle(statsEventData: StatsEventData) {
        Timber.logVerbose("Stats -> ${analyticsType.name} -> logTimedPresentArticle() - statsData: $statsEventData")

        val statisticEvent = createDefaultStatisticEvent(statsEventData.eventType.name)
        if (statisticEvent == null) {
            Timber.logWarning("Stats -> ${analyticsType.name} -> logTimedPresentArticle() - statistic event could not be created")
            return
        }

        // Each apply*Fields extension changes the event in place and returns it, so the chain
        // fills one object in app, device, session, content order.
        statisticEvent
            .applyAppFields(statsEventData)
            .applyDeviceFields(statsEventData)
            .applySessionFields(statsEventData)
            .applyContentFields(statsEventData)
            .apply {
                // A null duration or progress stays null on the event rather than becoming zero.
                duration = statsEventData.duration?.toInt()
                progress = statsEventData.progressPercent?.toFloat()
            }

        sender?.trackStatisticEvent(statisticEvent)
    }

    override fun logTimedPresentArticleInPdf(statsEventData: StatsEventData) {
        Timber.logVerbose("Stats -> ${analyticsType.name} -> logTimedPresentArticleInPDF() - statsData: $statsEventData")

        val statisticEvent = createDefaultStatisticEvent(statsEventData.eventType.name)
        if (statisticEvent == null) {
            Timber.logWarning("Stats -> ${analyticsType.name} -> logTimedPresentArticleInPDF() - statistic event could not be created")
            return
        }

        // Fills the same fields as the article event; only the log text differs.
        statisticEvent
            .applyAppFields(statsEventData)
            .applyDeviceFields(statsEventData)
            .applySessionFields(statsEventData)
            .applyContentFields(statsEventData)
            .apply {
                duration = statsEventData.duration?.toInt()
                progress = statsEventData.progressPercent?.toFloat()
            }

        sender?.trackStatisticEvent(statisticEvent)
    }

    override fun logTimedPresentPdfPage(statsEventData: StatsEventData) {
        Timber.logVerbose("Stats -> ${analyticsType.name} -> logTimedPresentPDFPage() - statsData: $statsEventData")

        // The ?.apply runs only when an event was created, so the null check below still catches a
        // missing UUID.
        val statisticEvent = createDefaultStatisticEvent(statsEventData.eventType.name)
            ?.apply { pageNumber = statsEventData.pageNumbers }

        if (statisticEvent == null) {
            Timber.logWarning("Stats -> ${analyticsType.name} -> logTimedPresentPDFPage() - statistic event could not be created")
            return
        }

        // The PDF-page event gets app, device and session fields plus duration, but no content
        // fields and no progress.
        statisticEvent
            .applyAppFields(statsEventData)
            .applyDeviceFields(statsEventData)
            .applySessionFields(statsEventData)
            .apply {
                duration = statsEventData.duration?.toInt()
            }

        sender?.trackStatisticEvent(statisticEvent)
    }

    override fun onAppForeground() {
        Timber.logVerbose("Stats -> ${analyticsType.name} -> onAppForeground()")
        sender?.start()
    }

    override fun onAppBackground() {
        Timber.logVerbose("Stats -> ${analyticsType.name} -> onAppBackground()")
        sender?.stop()
    }

    /**
     * Tracking is enabled only when both the MPS logging setting and the privacy-dialog-shown flag
     * are true.
     */
    override fun isTrackingEnabled(): Boolean {
        return preferencesHelper.isSettingsMpsAnalyticsLoggingEnabled && preferencesHelper.isPrivacyDialogShown
    }

    /**
     * Null becomes an empty string, and a longer string keeps only its first limit characters:
     * "abcdef" with limit 4 gives "abcd", while a 4-character string comes back unchanged.
     */
    @VisibleForTesting
    fun truncateToLimit(value: String?, limit: Int): String {
        val stringToUse = value ?: ""
        return if (stringToUse.length > limit) {
            stringToUse.substring(0, limit)
        } else {
            stringToUse
        }
    }

    /**
     * The title falls back to defaultName when articleTitle is null or empty; the other content
     * values are copied as they are, nulls included.
     */
    @VisibleForTesting
    fun MpsStatisticEvent.applyContentFields(statsEventData: StatsEventData): MpsStatisticEvent {
        this.contentId = statsEventData.articleId
        this.contentType = statsEventData.contentType
        this.contentCategory = statsEventData.sectionTitle
        this.contentLanguage = statsEventData.contentLanguage

        val title = if (statsEventData.articleTitle.isNullOrEmpty()) {
            statsEventData.defaultName
        } else {
            statsEventData.articleTitle
        }

        this.contentTitle = title

        return this
    }

    /**
     * Package and app language are cut to 32 and 100 characters, with null turned into an empty
     * string; version and name are copied unchanged.
     */
    @VisibleForTesting
    fun MpsStatisticEvent.applyAppFields(statsEventData: StatsEventData): MpsStatisticEvent {
        this.appVersion = statsEventData.appVersion
        this.appName = statsEventData.appName
        this.appPackage = truncateToLimit(statsEventData.appPackage, 32)
        this.appLanguage = truncateToLimit(statsEventData.appLanguage, 100)

        return this
    }

    /**
     * The referrer falls back to defaultName when it is null or empty. This step also fills
     * pageNumber for every event that runs it.
     */
    @VisibleForTesting
    fun MpsStatisticEvent.applySessionFields(statsEventData: StatsEventData): MpsStatisticEvent {
        this.sessionId = statsEventData.sessionId
        this.sessionCount = statsEventData.sessionCount
        this.sessionTrigger = statsEventData.sessionTrigger
        this.pageNumber = statsEventData.pageNumbers

        val referrer = if (statsEventData.sessionReferrer.isNullOrEmpty()) {
            statsEventData.defaultName
        } else {
            statsEventData.sessionReferrer
        }

        this.sessionReferrer = referrer

        return this
    }

    /**
     * deviceName takes defaultName, cut to 100 characters, and device language is cut to 32; in
     * both, null becomes an empty string.
     */
    @VisibleForTesting
    fun MpsStatisticEvent.applyDeviceFields(statsEventData: StatsEventData): MpsStatisticEvent {
        this.deviceModel = statsEventData.deviceModel
        this.deviceOs = statsEventData.deviceOs
        this.deviceLanguage = truncateToLimit(statsEventData.deviceLanguage, 32)
        this.deviceName = truncateToLimit(statsEventData.defaultName, 100)

        return this
    }

    /**
     * Returns null with a warning when the stored statistics UUID is null or blank, for example "
     * ", and callers then send nothing. Otherwise it builds the event from obermainCodeA, the UUID
     * and the event name, and sets libraryVersion.
     */
    @VisibleForTesting
    fun createDefaultStatisticEvent(eventName: String): MpsStatisticEvent? {
        val mpsAnalyticsId = preferencesHelper.statisticsUuid

        return if (mpsAnalyticsId.isNullOrBlank()) {
            Timber.logWarning("Stats -> ${analyticsType.name} -> createDefaultStatisticEvent(): mpsAnalyticsId is null or blank: $mpsAnalyticsId")
            null
        } else {
            MpsStatisticEvent(
                assetsHelper.obermainCodeA,
                mpsAnalyticsId,
                eventName
            ).also { it.libraryVersion = "7.2.4.0" }
        }
    }

    /**
     * Only three keys are recognised, and any other key gives null. The two boolean keys parse
     * strictly, so only exactly "true" or "false" works, while "True" or "1" gives null. The
     * region value passes through without checks.
     */
    @VisibleForTesting
    fun createUserProperty(userPropertyKey: String, userPropertyValue: String): UserProperty? {
        return when (userPropertyKey) {
            "userLoggedIn" -> userPropertyValue.toBooleanStrictOrNull()?.let { UserPropertyValue.LoggedInPropertyValue(it) }
            "region" -> UserPropertyValue.RegionPropertyValue(userPropertyValue)
            "freedaysActive" -> userPropertyValue.toBooleanStrictOrNull()?.let { UserPropertyValue.FreedaysPropertyValue(it) }
            else -> null
        }
    }

    /**
     * Returns null, leaving sender null, when MPS logging is off in AppConfig or when the stored
     * base URL or API key is missing. Otherwise it builds the sender and returns this, and a
     * second call replaces the sender.
     */
    override fun initialize(): StatsTrackerBase? {
        if (!assetsHelper.isLoggingMpsAnalyticsIsActive) {
            return null
        }

        val baseUrl = preferencesHelper.statisticsTrackerBaseUrl
        val apiKey = preferencesHelper.statisticsTrackerApiKey

        if (null == baseUrl || null == apiKey) {
            return null
        }
        val dbCredentials = DbCredentials(baseUrl, apiKey)
        // Create a DatabaseConfig
        val databaseConfig = DatabaseBuilder.DatabaseConfigBuilder((DriverFactory.createDriver(context)), dbCredentials)
            .apply {
                setPoolSize(30)
                setIdleTimeout(10)
                setWalEnabled(true)
                setCacheSize(100)
            }
            .build()
        sender = StatisticsTracker(databaseConfig)

        return this
    }
}
