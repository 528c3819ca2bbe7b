package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * [username] is the subscriber the bookmark list belongs to.
 */
@Serializable
data class BookmarkListRegisterRequest(
    val username: String
)
