package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Active status of an issue.
 */
@Serializable
data class IssueStatus(
    @SerialName("active") val isActive: Boolean = false
)
