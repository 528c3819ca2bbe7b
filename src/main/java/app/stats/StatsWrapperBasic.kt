package app.stats

/**
 * An event with no data besides its type.
 */
data class StatsWrapperBasic(
    override val statsEvent: StatsEventType
) : StatsWrapper()
