/*
 * Holds an RSS widget stats event; every feed, item and widget field is required and non-null.
 */
package app.stats

data class StatsWrapperRssWidget(
    override val statsEvent: StatsEventType,
    val rssFeedTitle: String,
    val rssFeedUrl: String,
    val rssFeedItemId: String,
    val rssFeedItemTitle: String,
    val rssFeedItemUrl: String,
    val rssWidgetName: String
) : StatsWrapper()
