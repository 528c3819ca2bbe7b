/*
 * Deletes ContentGroup rows by groupId, in addition to the BaseDao insert and update methods.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import app.model.ContentGroup

@Dao
abstract class ContentGroupDao : BaseDao<ContentGroup>() {
    @Query("DELETE FROM ContentGroup WHERE groupId = :groupId")
    abstract fun deleteByGroupId(groupId: String)
}
