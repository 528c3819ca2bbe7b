/*
 * Loads every ContentGroup with its related items. @Transaction makes Room's relation queries read
 * one consistent snapshot.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import app.model.ContentGroupWithItems

@Dao
abstract class ContentGroupWithItemsDao {
    @Transaction
    @Query("SELECT * FROM ContentGroup")
    abstract fun getAllContentGroups(): List<ContentGroupWithItems>
}
