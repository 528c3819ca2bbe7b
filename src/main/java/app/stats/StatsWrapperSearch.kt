/*
 * Holds a search stats event with its term; the issue id is optional.
 */
package app.stats

data class StatsWrapperSearch(
    override val statsEvent: StatsEventType,
    val searchTerm: String,
    val issueId: String? = null
) : StatsWrapper()
