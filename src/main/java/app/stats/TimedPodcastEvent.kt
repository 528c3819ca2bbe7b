package app.stats

/**
 * A timed podcast listening event: the podcast and the episode being played. Its duration is the
 * listening time StatsManager measured.
 */
data class TimedPodcastEvent(
    val eventName: StatsEventType,
    val podcastTitle: String,
    val podcastUrl: String,
    val podcastItemId: String,
    val podcastItemTitle: String,
    val podcastItemUrl: String,
    val podcastItemDuration: String
) : TimedStatsWrapper(), StatsWrapperPodcast {
    override val statsEvent: StatsEventType
        get() = eventName

    override val duration: Double
        get() = progressValue

    override val podcastFeedTitle: String
        get() = podcastTitle

    override val podcastFeedUrl: String
        get() = podcastUrl
}
