package app.stats

/**
 * An event, optionally about an issue: StatsManager fills the issue, page and article data from
 * the ids given here.
 */
data class StatsEvent(
    override val statsEvent: StatsEventType,
    val issueId: String? = null,
    val leftPageId: String? = null,
    val rightPageId: String? = null,
    val mutationName: String? = null,
    val isDoublePage: Boolean = false,
    val articleId: String? = null,
    val addonId: String? = null,
    val url: String? = null,
    val pageUrl: String? = null
) : StatsWrapper()

fun StatsEvent(statsEvent: StatsEventType, _assetId: String?, _pageLeftId: String?, _pageRightId: String?, _isDoublePage: Boolean) =
    StatsEvent(statsEvent, issueId = _assetId, leftPageId = _pageLeftId, rightPageId = _pageRightId, isDoublePage = _isDoublePage)
