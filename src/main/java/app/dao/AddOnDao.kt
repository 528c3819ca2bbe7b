/*
 * Room DAO for stored add-ons, found by the news item copy or by the block and page they belong
 * to, with every query kept within one owning issue; list queries keep rowid order.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import at.apa.pdfwlclient.data.model.issue.AddOn

@Dao
abstract class AddOnDao : BaseDao<AddOn>() {
    /**
     * The add-ons of one stored copy of a news item.
     */
    @Query("SELECT * FROM AddOn WHERE newsItemId = :newsItemId AND owningIssueId = :owningIssueId AND newItemOwnerId = :ownerId ORDER BY rowid")
    abstract fun getAddOns(newsItemId: String, owningIssueId: String, ownerId: String): List<AddOn>

    @Query("SELECT * FROM AddOn WHERE blockId = :blockId AND blockPageId = :pageId AND owningIssueId = :owningIssueId ORDER BY rowid")
    abstract fun getBlockAddOns(blockId: String, pageId: String, owningIssueId: String): List<AddOn>

    /**
     * Null when the issue stores no add-on with that id.
     */
    @Query("SELECT * FROM AddOn WHERE addonId = :addOnId AND owningIssueId = :owningIssueId LIMIT 1")
    abstract fun getAddOn(addOnId: String, owningIssueId: String): AddOn?

    /**
     * Inserts the add-on or updates the stored one.
     */
    @Transaction
    open fun save(addOn: AddOn) {
        // The @Transaction makes whatever this body does commit or roll back as one.
        upsert(addOn)
    }
}
