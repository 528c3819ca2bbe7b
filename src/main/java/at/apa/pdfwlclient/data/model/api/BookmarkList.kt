package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * The synchronised bookmark list of a subscriber; [changeTime] is a timestamp.
 */
@Serializable
data class BookmarkList(
    val id: String? = null,
    val changeTime: String? = null,
    val bookmarkItems: List<BookmarkItem> = emptyList()
)
