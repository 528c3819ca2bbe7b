/*
 * Bulk-updates LoadableItem columns without loading the rows first.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import app.model.LoadableItem

@Dao
abstract class LoadableItemDao : BaseDao<LoadableItem>() {

    /**
     * Pauses or resumes every item in the group at once. An unknown groupId changes nothing.
     */
    @Query("UPDATE LoadableItem SET isPaused = :isPaused WHERE groupId = :groupId")
    abstract fun setPaused(groupId: String, isPaused: Boolean)

    /**
     * Gives all items of one group the same priority.
     */
    @Query("UPDATE LoadableItem SET groupPrio = :groupPrio WHERE groupId = :groupId")
    abstract fun setGroupPrio(groupId: String, groupPrio: Int)

    /**
     * Both groupId and itemId must match, so at most the addressed items change.
     */
    @Query("UPDATE LoadableItem SET contentLength = :size WHERE groupId = :groupId AND itemId=:itemId")
    abstract fun setContentLength(groupId: String, itemId: String, size: Long)
}
