package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.issue.Block

@Dao
abstract class BlockDao : BaseDao<Block>() {
    /**
     * The blocks of a page, without their add-ons.
     */
    @Query("SELECT * FROM Block WHERE pageId = :pageId AND owningIssueId = :owningIssueId ORDER BY rowid")
    abstract fun getBlocks(pageId: String, owningIssueId: String): List<Block>
}
