package app.billing

import at.apa.pdfwlclient.APAWlApp
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs

/**
 * The store's side for the purchase tests: what a test sets in the billing stand-in and
 * what the store reports to the app. Nothing is purchased unless a test calls these.
 */
internal object StoreSteps {

    /** The store knows nothing: no purchases, no products (the stand-in's hooks live for the process). */
    fun clear() {
        BillingClient.setPurchasesForTest(BillingClient.ProductType.INAPP, emptyList())
        BillingClient.setPurchasesForTest(BillingClient.ProductType.SUBS, emptyList())
        BillingClient.setProductDetailsForTest(emptyList())
    }

    /** The store's products for the backend's Android payment products. */
    fun products() = BillingClient.setProductDetailsForTest(listOf(
        """{"productId":"single.edition","type":"inapp","title":"Einzelausgabe (Tagblatt)","description":"Store text",
           "oneTimePurchaseOfferDetails":{"priceAmountMicros":2490000,"priceCurrencyCode":"EUR"}}""",
        """{"productId":"abo.monthly","type":"subs","title":"Digital-Abo","description":"Store text",
           "subscriptionOfferDetails":[{"offerIdToken":"offer-m","pricingPhases":[{"priceAmountMicros":14990000,"priceCurrencyCode":"EUR","billingPeriod":"P1M"}]}]}""",
        """{"productId":"abo.magazin","type":"subs","title":"Magazin-Abo","description":"Store text",
           "subscriptionOfferDetails":[{"offerIdToken":"offer-g","pricingPhases":[{"priceAmountMicros":4990000,"priceCurrencyCode":"EUR","billingPeriod":"P1M"}]}]}""",
    ))

    /** A purchase as the store signs it; state 4 is the store's "pending". */
    fun purchase(productId: String, token: String, state: Int = 0, acknowledged: Boolean = false) = Purchase(
        """{"orderId":"GPA.$token","productId":"$productId","purchaseTime":1700000000000,"purchaseState":$state,
           "purchaseToken":"$token","acknowledged":$acknowledged}""", "sig")

    /** The receipt the app builds for [purchase] of [productId] (its documented format). */
    fun receipt(productId: String, token: String) = "$productId/GPA.$token/orderhash_notusedanymore/1700000000000/$token"

    fun owned(type: String, vararg purchases: Purchase) = BillingClient.setPurchasesForTest(type, purchases.toList())

    /** What the store lists as owned (asked through the library's query, as any client would). */
    fun owned(type: String): List<Purchase> = runBlocking {
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build()
            .queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()).purchasesList
    }

    /** The store's billing service drops the app's connection (the app connects again by itself). */
    fun disconnect() = (RuntimeEnvironment.getApplication() as APAWlApp).billingManager.onBillingServiceDisconnected()

    /** The device has free storage (a fresh emulated device reports none). */
    fun freeStorage() = ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!, 1 shl 20, 1 shl 20, 1 shl 20)

    /** The store reports the user's completed purchase to the app's listener. */
    fun deliver(vararg purchases: Purchase) {
        val app = RuntimeEnvironment.getApplication() as APAWlApp
        app.billingManager.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), purchases.toMutableList())
    }
}
