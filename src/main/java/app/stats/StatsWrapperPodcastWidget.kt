/*
 * Holds a podcast widget stats event with its widget name and feed.
 */
package app.stats

data class StatsWrapperPodcastWidget(
        override val statsEvent: StatsEventType,
        val widgetName: String,
        val podcastFeedTitle: String,
        val podcastFeedUrl: String
) : StatsWrapper()
