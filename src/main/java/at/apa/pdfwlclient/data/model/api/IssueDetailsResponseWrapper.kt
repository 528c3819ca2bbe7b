/*
 * Serializable issue-details response: the issue, an authorized flag that defaults to false when
 * absent, and optional download URLs and abo result or error fields.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IssueDetailsResponseWrapper(
    val issue: IssueResponse,
    @SerialName("authorized") val isAuthorized: Boolean = false,
    val downloadUrls: List<String>? = null,
    val bezugsartInfo: BezugsartInfo? = null,
    val aboResultCode: String? = null,
    val aboCustomerErrorCode: String? = null,
    val aboErrorMessage: String? = null
) {
    /**
     * The property getter already compiles to JVM isAuthorized(), so this function needs another
     * JVM name to avoid a clash.
     */
    @JvmName("isAuthorizedCall")
    fun isAuthorized(): Boolean = isAuthorized
}
