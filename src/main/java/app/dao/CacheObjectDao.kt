/*
 * Looks up the CacheObject stored for an exact url, returning null when none matches.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.CacheObject

@Dao
abstract class CacheObjectDao : BaseDao<CacheObject>() {
    @Query("SELECT * FROM CacheObject where url=:url")
    abstract fun getCacheObject(url: String): CacheObject?
}
