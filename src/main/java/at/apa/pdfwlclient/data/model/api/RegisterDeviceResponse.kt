/*
 * Serializable response with one optional deviceId, which is null when the field is missing.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceResponse(
    val deviceId: String? = null
)
