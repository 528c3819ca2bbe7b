/*
 * Suspend lookup of the selected Region. It runs the same query as RegionDao.getSelectedRegion.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.api.Region

@Dao
interface SelectedRegionDao {
    @Query("SELECT * FROM Region WHERE selected = 1 LIMIT 1")
    suspend fun getSelectedRegion(): Region?
}
