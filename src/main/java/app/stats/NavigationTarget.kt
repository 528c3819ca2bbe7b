package app.stats

/**
 * The set of events a tracker reports; by default every event.
 */
interface NavigationTarget {
    fun getSupportedEvents(): Set<StatsEventType> = StatsEventType.values().toSet()
}
