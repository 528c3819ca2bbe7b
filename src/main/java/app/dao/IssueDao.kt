/*
 * Room DAO for issues, where deletion is only the isDeleted flag: flagged rows stay stored,
 * getDeletedIssueIds reports them, and the list, count and oldest-first queries skip them.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.issue.Issue

@Dao
abstract class IssueDao : BaseDao<Issue>() {
    @Query("SELECT * FROM Issue WHERE id = :issueId")
    abstract fun getIssue(issueId: String): Issue?

    /**
     * Issues not marked as deleted, oldest saved first.
     */
    @Query("SELECT * FROM Issue WHERE isDeleted = 0 ORDER BY saveDate")
    abstract fun getLocalIssues(): List<Issue>

    @Query("SELECT id FROM Issue WHERE isDeleted = 1")
    abstract fun getDeletedIssueIds(): List<String>

    /**
     * Counts the rows getLocalIssues would return.
     */
    @Query("SELECT COUNT(*) FROM Issue WHERE isDeleted = 0")
    abstract fun countLocalIssues(): Long

    /**
     * The oldest saved issues first, at most limit of them.
     */
    @Query("SELECT id FROM Issue WHERE isDeleted = 0 ORDER BY saveDate LIMIT :limit")
    abstract fun getOldestIssueIds(limit: Int): List<String>

    /**
     * Each setter updates one column of the row with that id; an id without a row changes nothing.
     */
    @Query("UPDATE Issue SET isReadable = :readable WHERE id = :issueId")
    abstract fun setReadable(issueId: String, readable: Boolean)

    @Query("UPDATE Issue SET isDeleted = :deleted WHERE id = :issueId")
    abstract fun setDeleted(issueId: String, deleted: Boolean)

    @Query("UPDATE Issue SET isFullyDownloaded = :downloaded WHERE id = :issueId")
    abstract fun setFullyDownloaded(issueId: String, downloaded: Boolean)

    /**
     * Writes both size columns in one statement.
     */
    @Query("UPDATE Issue SET width = :width, height = :height WHERE id = :issueId")
    abstract fun setThumbnailSize(issueId: String, width: Double, height: Double)
}
