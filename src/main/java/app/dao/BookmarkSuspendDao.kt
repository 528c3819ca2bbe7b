/*
 * Suspend queries that clear, list and unlink bookmarks, for use from coroutines.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.Bookmark

@Dao
interface BookmarkSuspendDao {
    @Query("DELETE FROM Bookmark")
    suspend fun deleteAllBookmarks()

    @Query("SELECT * FROM Bookmark")
    suspend fun getBookmarks(): List<Bookmark>

    /**
     * Sets serverId to an empty string on every matching bookmark and keeps the rows.
     */
    @Query("UPDATE Bookmark SET serverId='' WHERE newsItemId = :newsItemId")
    suspend fun clearServerIds(newsItemId: String)
}
