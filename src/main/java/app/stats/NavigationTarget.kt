package app.stats

/**
 * The set of events a tracker reports; by default every event. A tracker family narrows it by
 * overriding [getSupportedEvents] or [getSupportedScreens].
 */
interface NavigationTarget : StatsTracker {
    fun getSupportedEvents(): Set<StatsEventType> = getSupportedScreens()

    fun getSupportedScreens(): Set<StatsEventType> = StatsEventType.values().toSet()
}
