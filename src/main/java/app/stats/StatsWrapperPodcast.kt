package app.stats

/**
 * A podcast event: listening time and the feed, plus the download details where there are any.
 */
interface StatsWrapperPodcast {
    val duration: Double?
    val podcastFeedTitle: String?
    val podcastFeedUrl: String?
    val downloadFormat: String? get() = null
    val downloadSource: String? get() = null
    val downloadStatus: String? get() = null
    val downloadCount: Int? get() = null
}
