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
)
