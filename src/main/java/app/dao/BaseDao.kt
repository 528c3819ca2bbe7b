/*
 * Provides the shared Room insert, update and delete methods for one entity type, plus upserts
 * built on them. Both inserts ignore conflicts and return -1 for a skipped row, and the upserts
 * turn exactly those rows into updates inside one transaction.
 */
package app.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Transaction
import androidx.room.Update

abstract class BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insert(item: T) : Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertAll(items: List<T>) : List<Long>

    @Update
    abstract fun update(item: T)

    @Update
    abstract fun updateAll(items: List<T>)

    @Delete
    abstract fun delete(item: T)

    /**
     * Insert or Update item in db
     */
    @Transaction
    open fun upsert(item: T) {
        // A -1 id means the primary key already exists, so the row is updated in place instead.
        if (insert(item) == -1L) {
            update(item)
        }
    }

    /**
     * Insert or Update items in db
     */
    @Transaction
    open fun upsertAll(items: List<T>) {
        val result = insertAll(items)
        val toUpdate = mutableListOf<T>()
        // The ids line up with the input order. For items [a, b, c] and result [5, -1, 7], only b
        // is updated. An empty list updates nothing.
        result.forEachIndexed { i: Int, id: Long ->
            run {
                if (id == -1L) {
                    toUpdate.add(items[i])
                }
            }
        }
        if (toUpdate.isNotEmpty()) {
            updateAll(toUpdate)
        }
    }
}
