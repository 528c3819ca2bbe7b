/*
 * Holds the serializable criteria for a dashboard issue request; every property has a default, and
 * isIncludeSubIssues maps to the JSON key includeSubIssues.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DashboardIssueRequestCriteria(
    val dateTo: String? = null,
    val queryMode: String? = null,
    val widgetConfigId: Int = 0,
    @SerialName(
        "includeSubIssues"
    )
    val isIncludeSubIssues: Boolean = false
)
