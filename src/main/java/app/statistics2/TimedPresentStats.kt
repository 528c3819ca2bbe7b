package app.statistics2

import app.stats.NavigationTarget
import app.stats.StatsEventData
import app.stats.StatsEventType

interface TimedPresentStats : NavigationTarget {

    fun logTimedPresentArticle(statsEventData: StatsEventData)

    fun logTimedPresentArticleInPdf(statsEventData: StatsEventData)

    fun logTimedPresentPdfPage(statsEventData: StatsEventData)

    /**
     * Event types routed to this interface's three log methods. The default getter builds a new
     * set on each read.
     */
    val timedPresentEventTypes: Set<StatsEventType>
        get() = setOf(StatsEventType.TimedPresentArticle, StatsEventType.TimedPresentPDFPage, StatsEventType.TimedPresentArticleInPDF)
}
