package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * One page of archive search results; [psSearchId] identifies the search for further pages.
 */
@Serializable
data class ArchiveCriteriaResponse(
    val psSearchId: String? = null,
    val archivePage: ArchivePage
)
