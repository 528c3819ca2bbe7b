package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * An archive search. [psSearchId] is the id of the previous answer when paging (null or "0" starts
 * a new search); dates are yyyy-MM-dd; a null or "ALL" region searches all regions.
 */
@Serializable
data class ArchiveCriteriaRequest(
    val psSearchId: String? = null,
    val searchTerm: String,
    val page: Int,
    val size: Int,
    val dateFrom: String? = null,
    val dateTo: String? = null,
    val regionShortcut: String? = null
)
