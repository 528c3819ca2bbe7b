/*
 * Reads the first ApplicationSettings row, or null if none is stored, on top of the shared BaseDao
 * writes.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.api.ApplicationSettings

@Dao
abstract class ApplicationSettingsDao : BaseDao<ApplicationSettings>() {

    @Query("SELECT * FROM ApplicationSettings LIMIT 1")
    abstract fun getApplicationSettings(): ApplicationSettings?
}
