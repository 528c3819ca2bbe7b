package app.statistics2

import app.stats.NavigationTarget
import app.stats.StatsEventData
import app.stats.StatsEventType

interface TimedPresentStats : NavigationTarget {

    fun onTimedPresentArticle(statsEventData: StatsEventData)

    fun onTimedPresentArticleInPDF(statsEventData: StatsEventData)

    fun onTimedPresentPDFPage(statsEventData: StatsEventData)

    /**
     * Event types routed to this interface's three handlers. Every call builds a new set.
     */
    override fun getSupportedEvents(): Set<StatsEventType> = setOf(StatsEventType.TimedPresentArticle, StatsEventType.TimedPresentPDFPage, StatsEventType.TimedPresentArticleInPDF)
}
