/*
 * Lookup and bookmark-sync helpers over ArticleReaderUIData, offered as extension functions and
 * again as plain functions on an object that only delegates to them. Lookups scan
 * newsItemsWithSection linearly by id, and updateBookmark writes the flag both into the flat list
 * and into the issue's nested sub-issue tree.
 */
package articlereader2

import at.apa.pdfwlclient.data.model.issue.NewsItem

fun ArticleReaderUIData.findNewsItem(currentNewsItemId: String?): NewsItem? {
    return this.findNewsItemWithSection(currentNewsItemId)?.item
}

/**
 * Returns the first entry whose item id equals the given id. A null id matches only an item whose
 * id is null, and no match yields null.
 */
fun ArticleReaderUIData.findNewsItemWithSection(currentNewsItemId: String?): NewsItemWithSection? {
    for (newsItemWithSection in this.newsItemsWithSection) {
        if (newsItemWithSection.item.id == currentNewsItemId)
            return newsItemWithSection
    }
    return null
}

/**
 * Only the first match in each place is updated, so if an id repeats across sub-issues, later
 * duplicates keep their old flag.
 */
fun ArticleReaderUIData.updateBookmark(newsItem: NewsItem) {
    // this news item
    this.newsItemsWithSection.find { it.item.id == newsItem.id }?.let {
        it.item.isBookmarked = newsItem.isBookmarked
    }
    // its copy in issue
    this.issue.subIssueList.map {
        it.sectionList.map {
            it.newsItemList
        }.flatten()
    }.flatten().find { it.id == newsItem.id }?.let {
        it.isBookmarked = newsItem.isBookmarked
    }
}

object ArticleReaderUtils {
    fun findNewsItem(uiData: ArticleReaderUIData, currentNewsItemId: String?): NewsItem? = uiData.findNewsItem(currentNewsItemId)

    fun findNewsItemWithSection(uiData: ArticleReaderUIData, currentNewsItemId: String?): NewsItemWithSection? =
        uiData.findNewsItemWithSection(currentNewsItemId)

    fun updateBookmark(uiData: ArticleReaderUIData, newsItem: NewsItem) = uiData.updateBookmark(newsItem)
}
