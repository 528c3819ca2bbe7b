/*
 * Serializable request body whose only field is the app key.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class MesStatusRequest(
    val appKey: String
)
