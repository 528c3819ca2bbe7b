// Stand-in for the billing-ktx 7.1.1 suspend functions and result classes (com.android.billingclient.api,
// file BillingClientKotlinKt). They answer at once from the BillingClient stand-in (see there).
@file:JvmName("BillingClientKotlinKt")

package com.android.billingclient.api

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

/**
 * These answer at once with OK even when not connected, whereas the library waits for the billing
 * service and answers SERVICE_DISCONNECTED without a connection.
 */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    PurchasesResult(BillingClient.ok(), BillingClient.purchasesFor(params.productType))

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    ProductDetailsResult(BillingClient.ok(), BillingClient.findProductDetails(params))

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult {
    val result = BillingClient.consume(params.purchaseToken)
    return ConsumeResult(result, if (result.responseCode == BillingClient.BillingResponseCode.OK) params.purchaseToken else null)
}

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    BillingClient.acknowledge(params.purchaseToken)
