/*
 * Backend token answer; absent fields decode to a null token and zero expiry.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokenResponse(
    val authToken: String? = null,
    val expiresInSeconds: Int = 0
)
