/*
 * Holds a payment product's display fields, all as strings.
 */
package payment

data class UiPaymentProduct(
    val name: String,
    val description: String,
    val price: String,
    val paymentType: String,
    val productId: String,
    val thumbnailUrl: String,
    val mutation: String,
    val issueDate: String
)
