package app.stats

/**
 * An event handed to StatsManager.logEvent; StatsManager turns it into the [StatsEventData] the
 * trackers read.
 */
abstract class StatsWrapper {
    abstract val statsEvent: StatsEventType
}

/**
 * A wrapper for an event that carries nothing but its type.
 */
fun StatsWrapper(statsEvent: StatsEventType): StatsWrapper = StatsWrapperBasic(statsEvent)
