package app.stats

/**
 * A timed reading or listening event on an issue: a page (or double page), an article, or the
 * articles of a PDF page.
 */
data class TimedEvent(
    override val statsEvent: StatsEventType,
    val issueId: String,
    val leftPageId: String? = null,
    val rightPageId: String? = null,
    val subIssuePosition: String? = null,
    val rightSubIssuePosition: String? = null,
    val isDoublePage: Boolean = false,
    val articleId: String? = null,
    val articleCharacterCount: Int? = null,
    val articles: List<TimedArticlesInPDF> = emptyList(),
    val subIssueId: String? = null,
    val sectionId: String? = null,
    val pageType: String? = null
) : TimedStatsWrapper()

fun TimedEvent(statsEvent: StatsEventType, issueId: String, pageId: String?, articleId: String?, sumTextchars: Int?, mainPosition: String?) =
    TimedEvent(statsEvent, issueId, leftPageId = pageId, articleId = articleId, articleCharacterCount = sumTextchars, subIssuePosition = mainPosition)
