package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A renewed OAuth2 token; refresh tokens are single use, so [refreshToken] replaces the old one.
 */
@Serializable
data class OAuth2TokenResponse(
    @SerialName("access_token")
    val accessToken: String? = null,
    @SerialName("refresh_token")
    val refreshToken: String? = null,
    @SerialName("expires_in")
    val expiresInSeconds: Int = 0,
    @SerialName("token_type")
    val tokenType: String? = null
)
