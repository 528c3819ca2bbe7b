/*
 * Lists bookmarks, either all of them or one issue's, and deletes bookmarks by news item,
 * alongside BaseDao's writes.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.Bookmark

@Dao
abstract class BookmarkDao : BaseDao<Bookmark>() {
    @Query("SELECT * FROM Bookmark")
    abstract fun getAllBookmarks(): List<Bookmark>

    /**
     * Removes every bookmark with that newsItemId. It does nothing when none match.
     */
    @Query("DELETE FROM Bookmark WHERE newsItemId = :newsItemId")
    abstract fun deleteByNewsItemId(newsItemId: String)

    @Query("SELECT * FROM Bookmark WHERE issueId=:issueId")
    abstract fun getBookmarksByIssue(issueId: String): List<Bookmark>
}
