package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.issue.SubIssue

@Dao
abstract class SubIssueDao : BaseDao<SubIssue>() {
    @Query("SELECT * FROM SubIssue WHERE id = :subIssueId AND owningIssueId = :owningIssueId")
    abstract fun getSubIssue(subIssueId: String, owningIssueId: String): SubIssue?

    /**
     * In the order the issue xml lists them, the main issue first.
     */
    @Query("SELECT * FROM SubIssue WHERE owningIssueId = :owningIssueId ORDER BY rowid")
    abstract fun getSubIssues(owningIssueId: String): List<SubIssue>
}
