/*
 * Maps an API error body through kotlinx.serialization, giving every field a default so missing
 * keys still decode, and builds one diagnostic line from the non-empty fields.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorResponse(
    val error: String = "",
    @Suppress("unused")
    val exception: String = "",
    val message: String = "",
    val path: String = "",
    val reason: String = "",
    val status: Int = -1,
    @Suppress("unused")
    val details: List<ApiErrorResponseDetail>? = null,

    val voucher: Voucher? = null,

    @SerialName(value = "error_description")
    val errorDescription: String = "",
) {
    @Suppress("unused")
    val errorMessageString: String
        get() {
            var text = ""
            // A status of -1 is the default, so it means the body sent no status and the code is
            // left out of the header.
            text += if (status != -1) "\nApiErrorResponse: $status " else "\nApiErrorResponse: "
            if (error.isNotEmpty()) text += "$error, "
            if (reason.isNotEmpty()) text += "$reason, "
            if (message.isNotEmpty()) text += "$message, "
            if (errorDescription.isNotEmpty()) text += "$errorDescription, "
            details?.let {
                // Detail entries go inside brackets after the comma-ended parts, so the text then
                // ends in "]" and the trailing-separator trim below does not run.
                text += it.joinToString(
                    prefix = "[",
                    postfix = "]",
                    separator = ","
                ) { entry ->
                    "${entry.property} ${entry.message}"
                }
            }
            // Drop the trailing separator left by the last appended part
            if (text.endsWith(", ")) {
                // Cutting at the last comma removes only the trailing ", ". For example, status
                // 404 and error "Not Found" give "\nApiErrorResponse: 404 Not Found".
                return text.substringBeforeLast(delimiter = ",")
            }
            return text
        }
}
