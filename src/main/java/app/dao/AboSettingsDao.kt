/*
 * Reads the first AboSettings row, or null when the table is empty; the property's JVM getter is
 * renamed so it does not clash with getAboSettings().
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.api.AboSettings

@Dao
abstract class AboSettingsDao : BaseDao<AboSettings>() {
    @Query("SELECT * FROM AboSettings LIMIT 1")
    abstract fun getAboSettings(): AboSettings?

    val aboSettings: AboSettings?
        @JvmName("aboSettingsValue") get() = getAboSettings()
}
