package app.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import at.apa.pdfwlclient.data.model.issue.Section

@Dao
abstract class SectionDao : BaseDao<Section>() {
    @Query("SELECT * FROM Section WHERE id = :sectionId AND owningIssueId = :owningIssueId")
    abstract fun getSection(sectionId: String, owningIssueId: String): Section?

    /**
     * In the order the issue xml lists them; emulated sections follow in the order they were made.
     */
    @Query("SELECT * FROM Section WHERE owningIssueId = :owningIssueId AND subIssueId = :subIssueId ORDER BY rowid")
    abstract fun getSections(owningIssueId: String, subIssueId: String): List<Section>

    /**
     * Inserts the section or updates the stored one.
     */
    @Transaction
    open fun save(section: Section) {
        upsert(section)
    }
}
