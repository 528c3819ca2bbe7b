/*
 * Pairs a news item with its character count and an optional page position.
 */
package app.stats

import at.apa.pdfwlclient.data.model.issue.NewsItem

data class TimedArticlesInPDF(
    val newsItem: NewsItem,
    val articleCharacterCount: Int,
    val subIssuePagePositionForArticle: String?
) {
    /**
     * Returns subIssuePagePositionForArticle unchanged.
     */
    val subIssuePositionForArticle: String?
        get() = subIssuePagePositionForArticle
}
