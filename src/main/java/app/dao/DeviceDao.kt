/*
 * Reads the first stored Device row, or null when there is none.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.api.Device

@Dao
abstract class DeviceDao : BaseDao<Device>() {
    @Query("SELECT * FROM Device LIMIT 1")
    abstract fun getDevice(): Device?
}
