/*
 * Serializable product record: provider and product id are required; type, image URL and
 * description default to null.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class PaymentProductInfo (
   var paymentProvider: String,

   var productId: String,

   var type: String? = null,
   var imageUrl: String?=null,
   var description: String?=null
)
