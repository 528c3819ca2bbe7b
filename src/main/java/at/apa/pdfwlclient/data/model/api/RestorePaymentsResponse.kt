/*
 * Pairs a provider with its restored entries; both stay null when absent from the JSON.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class RestorePaymentsResponse(
    val paymentProvider: String? = null,
    val restorePaymentEntries: List<RestorePaymentEntry>? = null,
)
