/*
 * Loads each RegionGroup with its regions. @Transaction keeps the group and region queries
 * consistent with each other.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import at.apa.pdfwlclient.data.model.api.RegionGroupWithRegions

@Dao
abstract class RegionGroupWithRegionsDao {
    @Transaction
    @Query("SELECT * FROM RegionGroup")
    abstract fun getRegionGroupsWithRegions(): List<RegionGroupWithRegions>
}
