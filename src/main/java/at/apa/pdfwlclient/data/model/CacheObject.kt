package at.apa.pdfwlclient.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The Last-Modified time a cached download had when it was saved at [timestamp].
 */
@Entity
data class CacheObject(
    @PrimaryKey var url: String,
    var lastModified: Long,
    var timestamp: Long
) {
    /**
     * When the cached download was last checked against the server: [timestamp].
     */
    val lastHeadRequest: Long
        get() = timestamp
}
