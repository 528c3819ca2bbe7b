/*
 * Pairs a news item with a section. item is a read-only alias that returns newsItem.
 */
package articlereader2

import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.data.model.issue.Section

data class NewsItemWithSection (
        val newsItem: NewsItem,
        val section: Section
) {
    val item: NewsItem
        get() = this.newsItem
}
