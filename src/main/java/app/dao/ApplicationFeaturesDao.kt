/*
 * Reads the first ApplicationFeatures row, or null when the table is empty, and exposes it as a
 * property as well as a method.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.api.ApplicationFeatures

@Dao
abstract class ApplicationFeaturesDao : BaseDao<ApplicationFeatures>() {
    /**
     * With no ORDER BY, which row comes back is not defined if several are stored.
     */
    @Query("SELECT * FROM ApplicationFeatures LIMIT 1")
    abstract fun getApplicationFeatures(): ApplicationFeatures?

    val applicationFeatures: ApplicationFeatures?
        @JvmName("applicationFeaturesValue") get() = getApplicationFeatures()
}
