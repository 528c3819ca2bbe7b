/*
 * Holds a news ticker stats event with its feed; the item id, title and URL default to null.
 */
package app.stats

data class StatsWrapperNewsTicker(
        override val statsEvent: StatsEventType,
        val newsTickerFeedTitle: String,
        val newsTickerFeedUrl: String,
        val newsTickerFeedItemId: String? = null,
        val newsTickerFeedItemTitle: String? = null,
        val newsTickerFeedItemUrl: String? = null
) : StatsWrapper()
