package app.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import at.apa.pdfwlclient.data.model.issue.NewsItem

@Dao
abstract class NewsItemDao : BaseDao<NewsItem>() {
    /**
     * Sets the flag on every stored copy of the news item, whatever page or section owns it.
     */
    @Query("UPDATE NewsItem SET isBookmarked = :bookmarked WHERE id = :newsItemId")
    abstract fun setBookmarked(newsItemId: String, bookmarked: Boolean)

    /**
     * The news items of a page, as its page xml lists them.
     */
    @Query("SELECT * FROM NewsItem WHERE ownerId = :pageId AND owningIssueId = :owningIssueId AND isParsedFromSectionXml = 0 ORDER BY rowid")
    abstract fun getNewsItemsForPage(pageId: String, owningIssueId: String): List<NewsItem>

    /**
     * The news items of a section, read from its section xml or emulated from its pages.
     */
    @Query("SELECT * FROM NewsItem WHERE sectionId = :sectionId AND owningIssueId = :owningIssueId ORDER BY rowid")
    abstract fun getNewsItemsForSection(sectionId: String, owningIssueId: String): List<NewsItem>

    /**
     * One stored copy of the news item; copies from section xml come first.
     */
    @Query("SELECT * FROM NewsItem WHERE id = :newsItemId AND owningIssueId = :owningIssueId ORDER BY isParsedFromSectionXml DESC LIMIT 1")
    abstract fun getNewsItem(newsItemId: String, owningIssueId: String): NewsItem?

    /**
     * Inserts the news item or updates the stored one.
     */
    @Transaction
    open fun save(newsItem: NewsItem) {
        upsert(newsItem)
    }
}
