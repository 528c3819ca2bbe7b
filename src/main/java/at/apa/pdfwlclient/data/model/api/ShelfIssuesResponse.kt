package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * Answer of the dashboard and shelf issue queries.
 */
@Serializable
data class ShelfIssuesResponse(
    val issueResponse: List<IssueResponse> = emptyList()
)
