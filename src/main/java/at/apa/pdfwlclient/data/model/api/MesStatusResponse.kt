/*
 * Serializable model pairing an optional site URL with an enabled flag that defaults to false.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent fields decode to null and false; the flag uses serial name mesSiteEnabled.
 */
@Serializable
data class MesStatusResponse(
    val mesSiteUrl: String? = null,
    @SerialName("mesSiteEnabled") val isMesSiteEnabled: Boolean = false,
)
