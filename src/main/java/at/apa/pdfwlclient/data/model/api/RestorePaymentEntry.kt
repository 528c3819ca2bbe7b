/*
 * Holds one restored purchase's details; every field defaults to null, so JSON lacking any key
 * still decodes.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class RestorePaymentEntry(
    val productId: String? = null,
    val productType: String? = null,
    val receiptChecksum: String? = null,
    val status: String? = null,
    val statusMessage: String? = null
)
