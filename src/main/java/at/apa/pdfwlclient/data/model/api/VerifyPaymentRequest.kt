package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

/**
 * [paymentReceipt] is "productId/orderId/orderhash/purchaseTime/purchaseToken".
 */
@Serializable
data class VerifyPaymentRequest(
    val issueId: String,
    val paymentReceipt: String,
    val paymentProvider: String
)
