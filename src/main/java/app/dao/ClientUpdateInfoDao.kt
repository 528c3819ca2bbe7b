/*
 * Reads the first stored ClientUpdateInfo row, or null when the table is empty.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.api.ClientUpdateInfo

@Dao
abstract class ClientUpdateInfoDao : BaseDao<ClientUpdateInfo>() {
    @Query("SELECT * FROM ClientUpdateInfo LIMIT 1")
    abstract fun getClientUpdateInfo(): ClientUpdateInfo?
}
