/*
 * Serializable request body carrying deviceType, udid and clientVersion, each defaulting to null.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceRequest(
    val deviceType: String? = null,
    val udid: String? = null,
    val clientVersion: String? = null
)
