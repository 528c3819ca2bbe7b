package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * [number] counts from 0.
 */
@Serializable
data class ArchivePage(
    val content: List<ArchiveArticle> = emptyList(),
    val number: Int = 0,
    val size: Int = 0,
    val totalElements: Int? = null,
    val totalPages: Int = 0,
    @SerialName("hasNext")
    val isHasNext: Boolean = false
)
