package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * Asks for a backend token valid for [validity] seconds.
 */
@Serializable
data class AuthTokenRequest(
    val appId: String,
    val appSecret: String,
    val deviceId: String,
    val validity: Int
)
