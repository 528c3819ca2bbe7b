package accessibility.model

import at.apa.pdfwlclient.data.model.issue.NewsItem

/**
 * One ressort (section) of an issue for the accessibility screen: its title, the numbers of its
 * first and last page ("-" when unknown) and its articles.
 */
data class RessortWrapper(
    val title: String,
    val startPageNumber: String,
    val endPageNumber: String,
    val newsItems: List<NewsItem>
) {
    // The names the issue screen's ressort list reads the fields under.

    val name: String
        get() = startPageNumber

    val cardinality: String
        get() = endPageNumber

    val items: List<NewsItem>
        get() = newsItems
}
