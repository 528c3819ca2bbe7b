package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * One item of the bookmark list. [id] is assigned by the server; [issueDate] is yyyy-MM-dd.
 */
@Serializable
data class BookmarkItem(
    val id: String? = null,
    val issueRessort: String? = null,
    val issueDate: String? = null,
    val linkCount: Int? = null,
    val slideshowCount: Int? = null,
    val videoCount: Int? = null,
    val issueTitle: String? = null,
    val issueId: Int? = null,
    val pageId: Int? = null,
    val newsItemId: Int,
    val newsItemTitle: String? = null,
    val newsItemLead: String? = null
)
