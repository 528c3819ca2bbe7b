/*
 * Serializable payload of payment IDs plus provider; neither field has a default, so decoding
 * requires both.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class RestorePaymentsRequest(
    val paymentIds: List<String>,
    val paymentProvider: String
)
