/*
 * Manages Region rows: it reads the selected one, clears the table, and sets or clears the
 * selected flag.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.api.Region

@Dao
abstract class RegionDao : BaseDao<Region>() {
    @Query("SELECT * FROM Region WHERE selected = 1 LIMIT 1")
    abstract fun getSelectedRegion(): Region?

    @Query("DELETE FROM Region")
    abstract fun deleteAllRegions()

    /**
     * Does not clear other flags, so deselectAllRegions must run first to keep only one region
     * selected.
     */
    @Query("UPDATE region SET selected = 1 WHERE shortCut = :regionShortcut")
    abstract fun selectRegion(regionShortcut: String)

    @Query("UPDATE region SET selected = 0 WHERE selected = 1")
    abstract fun deselectAllRegions()
}
