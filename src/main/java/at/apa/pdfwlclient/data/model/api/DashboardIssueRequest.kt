/*
 * Serializable body of a paged dashboard issue query; by default it asks for page 0, size 1, with
 * no criteria.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class DashboardIssueRequest(
    val page: Int = 0,
    val size: Int = 1,
    val criteria: DashboardIssueRequestCriteria? = null
)
