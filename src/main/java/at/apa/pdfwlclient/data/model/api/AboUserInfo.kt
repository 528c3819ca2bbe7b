package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * The signed-in subscriber; [freedaysEnd] is a date (yyyy-MM-dd) when the free days end.
 */
@Serializable
data class AboUserInfo(
    val username: String,
    val displayName: String,
    val userId: String,
    val freedaysEnd: String? = null
)
