/*
 * Carries a payment verification result that kotlinx.serialization decodes from serialized data.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a reply with missing keys still decodes.
 */
@Serializable
data class VerifyPaymentResponse(
    val paymentProductInfo: PaymentProductInfo? = null,
    val paymentProvider: String? = null,
    val receiptChecksum: String? = null,
    val status: String? = null,
    val statusMessage: String? = null
)
