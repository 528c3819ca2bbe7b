/*
 * Finds a MultishelfRowConfig by key, or null if absent, and reads categoryId from the first
 * stored row.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig

@Dao
abstract class MultishelfRowConfigDao : BaseDao<MultishelfRowConfig>() {

    @Query("SELECT * FROM MultishelfRowConfig WHERE `key` = :searchKey")
    abstract fun getMultishelfRowConfig(searchKey: String): MultishelfRowConfig?

    @Query("SELECT categoryId FROM MultishelfRowConfig LIMIT 1")
    abstract fun getCategoryId(): Int
}
