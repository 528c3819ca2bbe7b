/*
 * Room DAO for pages. A page id is looked up within its owning issue. Lists and counts are further
 * narrowed to a sub-issue, except countPagesOfIssue and isPageComplete.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.issue.Page

@Dao
abstract class PageDao : BaseDao<Page>() {
    @Query("SELECT * FROM Page WHERE id = :pageId AND owningIssueId = :owningIssueId")
    abstract fun getPage(pageId: String, owningIssueId: String): Page?

    /**
     * In the order the issue xml lists them.
     */
    @Query("SELECT * FROM Page WHERE owningIssueId = :owningIssueId AND subIssueId = :subIssueId ORDER BY rowid")
    abstract fun getPages(owningIssueId: String, subIssueId: String): List<Page>

    /**
     * Counts exactly the rows getPages returns for the same arguments.
     */
    @Query("SELECT COUNT(*) FROM Page WHERE owningIssueId = :owningIssueId AND subIssueId = :subIssueId")
    abstract fun countPages(owningIssueId: String, subIssueId: String): Int

    /**
     * Spans every sub-issue, so it is never smaller than countPages for one of them.
     */
    @Query("SELECT COUNT(*) FROM Page WHERE owningIssueId = :owningIssueId")
    abstract fun countPagesOfIssue(owningIssueId: String): Int

    /**
     * True when any stored page with that id is complete.
     */
    @Query("SELECT COUNT(*) > 0 FROM Page WHERE id = :pageId AND isComplete = 1")
    abstract fun isPageComplete(pageId: String): Boolean
}
