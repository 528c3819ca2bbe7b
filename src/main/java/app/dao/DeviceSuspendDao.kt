/*
 * Suspend version of the Device lookup; it returns the first row or null.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.api.Device

@Dao
interface DeviceSuspendDao {
    @Query("SELECT * FROM Device LIMIT 1")
    suspend fun getDevice(): Device?
}
