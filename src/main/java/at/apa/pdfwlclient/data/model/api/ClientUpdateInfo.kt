/*
 * Holds update details (text, URL, version) that kotlinx.serialization reads and writes and Room
 * keeps as a table row.
 */
package at.apa.pdfwlclient.data.model.api

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The id is marked Transient, so serialization skips it and it keeps its default of 0 until set.
 */
@Serializable
@Entity
data class ClientUpdateInfo(
    @PrimaryKey @Transient var updateInfoId: Long? = 0,
    var infoText: String? = null,
    var updateUrl: String? = null,
    var version: String? = null
)
