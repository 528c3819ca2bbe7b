/*
 * Holds a URL stats event; the title may be null, but the URL may not.
 */
package app.stats

data class StatsWrapperUrl(
        override val statsEvent: StatsEventType,
        val urlTitle: String? = null,
        val url: String
) : StatsWrapper()
