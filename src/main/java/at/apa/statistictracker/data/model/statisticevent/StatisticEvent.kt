package at.apa.statistictracker.data.model.statisticevent

import kotlinx.serialization.Serializable

/**
 * An event the statistics tracker stores and sends to its backend.
 */
@Serializable
sealed class StatisticEvent {
    abstract fun name(): String

    /**
     * The event's duration in seconds, or null for an event without one.
     */
    abstract fun duration(): Int?
}
