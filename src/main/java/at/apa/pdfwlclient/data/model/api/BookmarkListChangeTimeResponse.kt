/*
 * Holds when the bookmark list last changed; changeTime stays null when absent.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class BookmarkListChangeTimeResponse(
    val changeTime: String? = null
)
