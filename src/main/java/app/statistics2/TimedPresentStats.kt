/*
 * Maps the generic NavigationTarget callbacks onto tracker methods. Enabling, resume/pause and the
 * three timed-present event callbacks each forward to a matching method that an implementer
 * supplies, and the supported-event set defaults to those three event types.
 */
package app.statistics2

import app.stats.NavigationTarget
import app.stats.StatsEventData
import app.stats.StatsEventType
import app.analytics.AnalyticsType

interface TimedPresentStats : NavigationTarget {

    fun logTimedPresentArticle(statsEventData: StatsEventData)

    fun logTimedPresentArticleInPdf(statsEventData: StatsEventData)

    fun logTimedPresentPdfPage(statsEventData: StatsEventData)

    /**
     * A new set is built on each read. getSupportedEvents returns it, so only these three types
     * are declared supported unless an implementer overrides this property.
     */
    val timedPresentEventTypes: Set<StatsEventType>
        get() = setOf(StatsEventType.TimedPresentArticle, StatsEventType.TimedPresentPDFPage, StatsEventType.TimedPresentArticleInPDF)

    /**
     * The tracker's analytics type, used in its log prefixes.
     */
    val analyticsType: AnalyticsType

    fun isTrackingEnabled(): Boolean

    fun onAppForeground()

    fun onAppBackground()

    override fun isEnabled() = isTrackingEnabled()

    override fun resume() = onAppForeground()

    override fun pause() = onAppBackground()

    override fun onTimedPresentArticle(statsEventData: StatsEventData) = logTimedPresentArticle(statsEventData)

    override fun onTimedPresentArticleInPDF(statsEventData: StatsEventData) = logTimedPresentArticleInPdf(statsEventData)

    override fun onTimedPresentPDFPage(statsEventData: StatsEventData) = logTimedPresentPdfPage(statsEventData)

    override fun getSupportedEvents() = timedPresentEventTypes
}
