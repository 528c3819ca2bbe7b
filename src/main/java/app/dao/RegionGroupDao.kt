/*
 * Clears every RegionGroup row; the inherited BaseDao methods handle the other writes.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.api.RegionGroup

@Dao
abstract class RegionGroupDao : BaseDao<RegionGroup>() {
    @Query("DELETE FROM RegionGroup")
    abstract fun deleteAllRegionGroups()
}
