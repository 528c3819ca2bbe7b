package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * One archive search hit; matches in [title] and [text] are wrapped in <hl>…</hl>.
 */
@Serializable
data class ArchiveArticle(
    val issueId: String,
    val issueName: String? = null,
    val issueDate: String? = null,
    val mutationShortcut: String? = null,
    val newsItemId: String,
    val pageNumber: Int? = null,
    val title: String? = null,
    val text: String? = null
)
