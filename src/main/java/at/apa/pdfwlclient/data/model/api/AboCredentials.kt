package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * Subscriber credentials sent with abo calls: a password, a refresh token or an OAuth2 access
 * token, whichever the login stored. The tokens are replaced in place when they are renewed.
 */
@Serializable
data class AboCredentials(
    val password: String? = null,
    val username: String? = null,
    var refreshToken: String? = null,
    var accessToken: String? = null,
    val aboAuthMode: String? = null,
    var oauth2AccessTokenExpirationDateInMillis: Long = 0
)
