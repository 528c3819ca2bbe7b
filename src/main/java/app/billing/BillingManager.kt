/*
 * Connects to Google Play Billing, starts purchases of single issues or subscriptions, and hands
 * each completed purchase to the backend for verification. Creating the object starts the
 * connection. A successful setup re-reads purchases the user already owns, while a failed setup or
 * a lost connection schedules a reconnect with a growing delay. Play reports a finished purchase
 * flow to onPurchasesUpdated; purchased items are then consumed (in-app) or acknowledged
 * (subscriptions), and each one's receipt goes to the DataManager. The issueId, newsItemId and
 * productType stored by the latest launchBillingFlow call are read later by those asynchronous
 * steps, so a new launch changes how any still-running purchase is handled and reported.
 */
package app.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.datamanager.DataManager
import app.stats.StatsWrapperIssueItem
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.logDebug
import app.util.logError
import app.util.logVerbose
import app.util.logWarning
import app.util.makeSnackbarFromResource
import app.util.showWithDismissAction
import at.apa.pdfwlclient.data.model.api.RestorePaymentsRequest
import at.apa.pdfwlclient.data.model.api.VerifyPaymentRequest
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.whitelabel.R
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.google.common.collect.ImmutableList
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Acts as the client's purchase listener and its connection listener, so Play Billing calls back
 * into this object for both purchase results and connection state.
 */
class BillingManager(
    private val context: Context,
    private val dataManager: DataManager,
    private val statsManager: StatsManager
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Held weakly so the manager never keeps the caller alive. Every use goes through get() with a
     * null check, so results that arrive after clearCallback or disconnect are not reported to
     * anyone.
     */
    private var callbackRef: WeakReference<ReportCallbacks>? = null

    // oid for the issue that the user is purchasing
    private var issueId: String = ""

    // oid for the news item that the user is purchasing
    private var newsItemId: String? = null

    // weather or not it was a subscription or in app purchase
    private var productType: String = ""

    /**
     * Delay before the next reconnect attempt. scheduleReconnect doubles it after each use, up to
     * 900000 ms, and a successful setup resets it to 1000. Attempts wait 1 s, 2 s, 4 s, and so on
     * up to 512 s; every later attempt waits 900 s, because 1024000 exceeds the cap.
     */
    private var retryDelayMs: Long = 1000

    /**
     * Declared before the init block, so the client already exists when init calls
     * connectToPlayBillingService. Property initializers and init blocks run in declaration order.
     * enablePendingPurchases lets the flow return purchases in the PENDING state, which
     * processPurchases handles separately.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * The Boolean returned by connectToPlayBillingService is ignored here. At construction the
     * client cannot be ready yet, so the connection is always started.
     */
    init {
        // Note: startConnection() is an asynchronous operation. Once you've called it, your application
        //  receives a callback to its onBillingSetupFinished() method when the setup process is complete.
        connectToPlayBillingService()
    }

    /**
     * Only the callback is dropped. The stored issueId and productType stay, so a purchase that
     * completes later is still consumed or acknowledged and sent to the backend, but the result is
     * reported to no one.
     */
    fun clearCallback() {
        callbackRef = null
    }

    /**
     * Called by Play Billing once a launched purchase flow ends. Each response code gets its own
     * handling; only OK with a non-null list and ITEM_ALREADY_OWNED start further work.
     */
    @SuppressLint("BinaryOperationInTimber")
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        logWarning(Timber.Forest, "Billing -> onPurchasesUpdated ${billingResult.responseCode}")

        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Timber.v("Billing -> onPurchasesUpdated: User cancelled purchase flow.")
            }

            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                Timber.v("Billing -> onPurchasesUpdated DEVELOPER_ERROR: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The product ID must match and the APK you are using must be signed with release keys.")
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Timber.v("Billing -> Billing result message: ${billingResult.debugMessage}")

                // Instead of failing, re-reads everything the user already owns. Any owned
                // purchase that was never consumed or acknowledged then runs through the normal
                // processing, and its receipt is sent.
                CoroutineScope(Job() + Dispatchers.IO).launch {
                    refreshPurchases()
                }
            }
            // The response code is BillingResponse.OK
            BillingClient.BillingResponseCode.OK -> purchases?.let {
                CoroutineScope(Job() + Dispatchers.IO).launch {
                    processPurchases(purchases, productType)
                }
            } ?: Timber.w("Billing -> onPurchasesUpdated: Null Purchase List Returned from OK response!")

            else -> {
                val message = context.getString(R.string.billing_purchase_error)
                // Any other code, such as SERVICE_UNAVAILABLE or ERROR, only shows a generic error
                // toast and logs the readable code name from describeResponseCode.
                showToast(message)
                Timber.w("Billing -> Response code: (${describeResponseCode(billingResult.responseCode)}); debugMessage=${billingResult.debugMessage}")
            }

            // billing response codes:
            // OK(0) -> success
            // USER_CANCELED(1),
            // SERVICE_UNAVAILABLE(2),
            // BILLING_UNAVAILABLE(3),
            // ITEM_UNAVAILABLE(4),
            // DEVELOPER_ERROR(5),
            // ERROR(6)
            // ITEM_ALREADY_OWNED(7),
            // ITEM_NOT_OWNED(8),
            // SERVICE_DISCONNECTED(-1),
            // FEATURE_NOT_SUPPORTED(-2),
            // SERVICE_TIMEOUT(-3)
        }
    }

    /**
     * On OK, resets the backoff and re-reads owned purchases, so purchases left unfinished by an
     * earlier session are completed after every successful connection. Any other code retries
     * through scheduleReconnect.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val code = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Timber.v("Billing -> onBillingSetupFinished: $code $debugMessage")

        if (code == BillingClient.BillingResponseCode.OK) {
            retryDelayMs = 1000
            CoroutineScope(Job() + Dispatchers.IO).launch { refreshPurchases() }
        } else {
            scheduleReconnect()
        }
    }

    /**
     * Play Billing calls this when the connection drops. The reconnect uses the current backoff
     * delay, which keeps growing until a setup succeeds.
     */
    override fun onBillingServiceDisconnected() {
        scheduleReconnect()
    }

    /**
     * Besides closing the client connection, drops the callback so no later results reach the
     * caller.
     */
    fun disconnect() {
        billingClient.endConnection()
        callbackRef = null
    }

    /**
     * Logs purchased items, informs the user about pending ones and hands the purchased ones
     * on to be consumed (in-app) or acknowledged (subscriptions).
     */
    private suspend fun processPurchases(purchasesResult: List<Purchase>, productType: String) {
        // Each purchase is examined once for each product it lists, so stats events and pending
        // notices are per product.
        Timber.v("Billing -> processPurchases called for productType $productType")
        // Label used only for the stats event: INAPP gives "Single", and any other type string
        // gives "Subscription".
        val tag = if (productType == BillingClient.ProductType.INAPP) "Single" else "Subscription"

        // Collects only PURCHASED entries; pending and other states are never consumed or
        // acknowledged here.
        val newBatch = mutableListOf<Purchase>()
        logVerbose(Timber.Forest, "Billing -> processPurchases newBatch content $purchasesResult")

        purchasesResult.forEach {
            it.products.forEach { sku ->
                when (it.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        // A stats event is logged for every PURCHASED product before the grant is
                        // attempted, even if the later consume, acknowledge or backend step fails.
                        statsManager.logEvent(StatsWrapperIssueItem(StatsEventType.InAppPurchase, tag, sku))

                        newBatch.add(it)
                    }

                    // Pending purchases are left alone, so a later refresh that finds them
                    // PURCHASED is what completes them.
                    Purchase.PurchaseState.PENDING -> {
                        Timber.v("Billing -> Received a pending purchase of Product $sku")

                        // send a message to the user - as we won't send out the receipt of the purchase as it is still pending
                        val message = context.getString(R.string.billing_pending_purchase)
                        showToast(message)
                    }

                    else -> Timber.v("Billing -> Received a purchase with ${it.purchaseState} of Product: $sku")
                }
            }
        }

        // An empty batch does nothing. A productType other than INAPP or SUBS also matches no
        // branch, so nothing is consumed or acknowledged.
        if (newBatch.isNotEmpty()) {
            // Grant entitlement to the user.
            when (productType) {
                BillingClient.ProductType.INAPP -> handleConsumablePurchasesAsync(newBatch)

                BillingClient.ProductType.SUBS -> acknowledgeNonConsumablePurchasesAsync(newBatch)
            }
        }
    }

    /**
     * Suspends until Play Billing returns the in-app purchases the user currently owns.
     */
    private suspend fun queryInAppPurchases(): PurchasesResult {
        val inAppRequest = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        return billingClient.queryPurchasesAsync(inAppRequest)
    }

    /**
     * Public because restoreSubscriptionsToBackend uses it as well. It returns the owned
     * subscriptions in the same way as the in-app query.
     */
    suspend fun querySubscriptionPurchases(): PurchasesResult {
        val subsRequest = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        return billingClient.queryPurchasesAsync(subsRequest)
    }

    /**
     * Queries the existing in-app and subscription purchases and processes them.
     */
    private suspend fun refreshPurchases() {
        // In-app purchases are handled first and subscriptions second, one after the other in the
        // same coroutine. A non-OK result for one query is only logged and does not stop the
        // other.
        Timber.v("Billing -> Refreshing purchases.")

        // Query any in-app purchases
        val resultInApp = queryInAppPurchases()

        val billingResult = resultInApp.billingResult
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.d("Billing -> Billing result message: ${billingResult.debugMessage}")
        } else {
            Timber.v("Billing -> queryPurchasesAsync INAPP results: ${resultInApp.purchasesList}")
            // The product type is given explicitly here, so purchases restored through this path
            // are handled by their real type and not by the type of the last launched flow.
            processPurchases(resultInApp.purchasesList, BillingClient.ProductType.INAPP)
        }

        // Query any past subscriptions
        val resultSubscriptions = querySubscriptionPurchases()

        val billingResultSubscription = resultSubscriptions.billingResult
        if (billingResultSubscription.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.d("Billing -> Billing result message: ${billingResultSubscription.debugMessage}")
        } else {
            Timber.v("Billing -> queryPurchasesAsync SUBS results: ${resultSubscriptions.purchasesList}")
            processPurchases(resultSubscriptions.purchasesList, BillingClient.ProductType.SUBS)
        }

        Timber.v("Billing -> Refreshing purchases finished.")
    }

    /**
     * Turns a response code into its name followed by the number, for example SERVICE_TIMEOUT
     * gives "SERVICE_TIMEOUT (-3)". A code not listed is returned as just its number, so 12 gives
     * "12".
     */
    private fun describeResponseCode(responseCode: Int): String {
        return when (responseCode) {

            BillingClient.BillingResponseCode.OK -> "OK (0)"

            BillingClient.BillingResponseCode.USER_CANCELED -> "USER_CANCELED (1)"

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE (2)"

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE (3)"

            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE (4)"

            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR (5)"

            BillingClient.BillingResponseCode.ERROR -> "ERROR (6)"

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED (7)"

            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED (8)"

            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED (-1)"

            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED (-2)"

            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT (-3)"

            else -> responseCode.toString()
        }
    }

    private fun showToast(text: String) {
        // Callers run on Dispatchers.IO or on billing callback threads. Posting to the main looper
        // makes the Toast be created and shown on the main thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Consumes InApp purchases and sends their receipts to our server
     */
    private suspend fun handleConsumablePurchasesAsync(consumables: List<Purchase>) {
        // Each purchase that is not yet acknowledged is consumed, and only after the consume
        // succeeds is a receipt sent for each of its products. If the consume fails, the purchase
        // stays owned, so the next refreshPurchases finds it again and retries.
        Timber.v("Billing -> handleConsumablePurchasesAsync called")

        for (purchase in consumables) {
            // Purchases that are already acknowledged are skipped completely, with no consume and
            // no receipt.
            if (purchase.isAcknowledged) {
                Timber.v("Billing -> consumePurchase purchase already acknowledged")
                logVerbose(Timber.Forest, "Billing -> Purchase: $purchase ")
                continue
            } else {
                logVerbose(Timber.Forest, "Billing -> handleConsumablePurchasesAsync foreach it is $purchase")

                // do the actual consumption of a InApp product / as soon as consumed it will be ready to be re-bought again....
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                // Suspends until Play Billing answers. Once consumed, the product can be bought
                // again.
                val consumeResult = billingClient.consumePurchase(consumeParams)
                val billingResult = consumeResult.billingResult

                // Process the result.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The issueId logged here, and sent later with the receipt, is the field from
                    // the last launched flow, not a value read from this purchase.
                    logVerbose(Timber.Forest, "Billing -> consumePurchase() -> the issue with the id " + this.issueId + " and the token " + purchase.purchaseToken + " was consumed")

                    purchase.products.forEach { paymentProductId ->
                        // inform the backend system about the successful purchase of the issue
                        sendReceiptToBackend(purchase, paymentProductId)
                    }
                } else {
                    Timber.d("Billing -> consumePurchase error " + billingResult.debugMessage)
                }
            }
        }
    }

    /**
     * Returns true when a new connection attempt was started, and false when the client was
     * already ready and nothing was done.
     */
    private fun connectToPlayBillingService(): Boolean {
        Timber.w("Billing -> connectToPlayBillingService")

        if (!billingClient.isReady) {
            billingClient.startConnection(this)
            return true
        }

        return false
    }

    /**
     * Acknowledges subscription purchases and sends their receipts to our server
     */
    private suspend fun acknowledgeNonConsumablePurchasesAsync(nonConsumables: List<Purchase>) {
        // Each purchase that is not yet acknowledged is acknowledged, then a receipt is sent for
        // each of its products. If acknowledging fails, the failure is only logged and no receipt
        // is sent, so a later refresh picks the purchase up again.
        Timber.v("Billing -> acknowledgeNonConsumablePurchasesAsync called")

        for (purchase in nonConsumables) {
            if (purchase.isAcknowledged) {
                Timber.v("Billing -> handleConsumablePurchasesAsync purchase already acknowledged")
                logVerbose(Timber.Forest, "Billing -> Purchase $purchase ")
                continue
            }

            val billingResult = billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            )

            // Any non-OK code counts as failure. The debug message is not logged, only the product
            // ids.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                Timber.d("Billing -> Error acknowledging purchase")
                logDebug(Timber.Forest, "Billing -> products: ${purchase.products}")
            } else {
                for (paymentProductId in purchase.products) {
                    logVerbose(
                        Timber.Forest, "Billing -> acknowledgePurchase() -> the issue with the id " +
                                this.issueId + " and the token " + purchase.purchaseToken + " and product=" + paymentProductId +
                                " was acknowledged"
                    )

                    // inform the backend system about the successful purchase of the issue
                    sendReceiptToBackend(purchase, paymentProductId)
                }
            }
        }
    }

    /*
    * Send a http request to the Back-End
    * */
    private suspend fun sendReceiptToBackend(
        purchase: Purchase,
        paymentProductId: String
    ) {
        // The issueId comes from the shared field, so the backend links this receipt to the issue
        // of the last launchBillingFlow call.
        val request = VerifyPaymentRequest(
            issueId = issueId,
            // a receipt build oid which is used to verify the purchase on the backend
            // url_enc(paymentProductID/orderId/orderhash/purchaseTime/purchaseToken)
            paymentReceipt = getPaymentStringForBackend(purchase, paymentProductId),
            paymentProvider = "GOOGLE"
        )

        when (val response = dataManager.verifyPayment(request)) {
            is NetworkResult.Success -> {
                val verifyPaymentResponse = response.data

                logVerbose(Timber.Forest, "Billing -> sendReceiptToBackend: verifyPaymentResponse=$verifyPaymentResponse")

                // Only the exact status "VALID" counts as success. It shows the finished toast and
                // reports the issue and news item to the callback, if one is still held.
                if (verifyPaymentResponse.status == "VALID") {
                    val message = context.getString(R.string.billing_purchase_finished)
                    showToast(message)

                    callbackRef?.get()?.reportNewsIssue(issueId, newsItemId)
                } else {
                    // Any other status is passed to the callback as "status: statusMessage".
                    callbackRef?.get()?.onError2(verifyPaymentResponse.status + ": " + verifyPaymentResponse.statusMessage)
                }
            }

            is NetworkResult.Error -> {
                // A network failure is logged with its cause, but the callback only receives the
                // generic subscription error text, not the error details.
                val error = response.error

                logError(Timber.Forest, error, "Billing -> verifyPaymentResponse=${error.message}")

                val callbackReportIssue = callbackRef?.get()
                if (callbackReportIssue != null) {
                    var printMessage = context.getString(R.string.billing_purchase_error_subscription)

                    callbackReportIssue.onError2(printMessage)
                }
            }
        }
    }

    /**
     * Joins the five fields with slashes: productId, orderId, a fixed literal placeholder,
     * purchaseTime and purchaseToken. For example, product "p", order "o", time 1000 and token "t"
     * give "p/o/orderhash_notusedanymore/1000/t".
     */
    private fun getPaymentStringForBackend(purchase: Purchase, productId: String): String {
        // url_enc(paymentProductID/orderId/orderhash/purchaseTime/purchaseToken)
        val paymentString = "$productId/${purchase.orderId}/${"orderhash_notusedanymore"}/${purchase.purchaseTime}/${purchase.purchaseToken}"
        logVerbose(Timber.Forest, "Billing -> getPaymentStringForBackend: $paymentString")

        return paymentString
    }

    suspend fun getInAppPurchaseProductDetails2(paymentProductIds: List<String>): NetworkResult<List<ProductDetails>> {
        // Builds one query entry per id, in input order, each typed "inapp", which is the value of
        // BillingClient.ProductType.INAPP.
        Timber.v("Billing -> getInAppPurchaseProductDetails(paymentProductIds: $paymentProductIds)")

        return getProductDetails(
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    List(paymentProductIds.size) { i ->
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(paymentProductIds[i])
                            .setProductType("inapp")
                            .build()
                    })
                .build()
        )
    }

    suspend fun getSubscriptionProductDetails2(paymentProductIds: List<String>): NetworkResult<List<ProductDetails>> {
        // Same as the in-app variant, but every entry is typed "subs", the value of
        // BillingClient.ProductType.SUBS.
        Timber.v("Billing -> getSubscriptionProductDetails(paymentProductIds: $paymentProductIds)")

        return getProductDetails(
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    List(paymentProductIds.size) { i ->
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(paymentProductIds[i])
                            .setProductType("subs")
                            .build()
                    })
                .build()
        )
    }

    private suspend fun getProductDetails(productDetailsParams: QueryProductDetailsParams): NetworkResult<List<ProductDetails>> {
        Timber.v("Billing -> getProductDetails for productDetailsParams: $productDetailsParams")

        // Suspends until Play Billing returns both the result code and the matching details.
        val productDetailsResult = billingClient.queryProductDetails(productDetailsParams)
        val billingResult = productDetailsResult.billingResult
        val productDetailsList = productDetailsResult.productDetailsList

        Timber.v("Billing -> queryProductDetailsAsync(): $productDetailsList")

        // A null list with OK becomes an empty Success. Any other code becomes an Error whose
        // message is the billing debug message.
        return if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            NetworkResult.Success(productDetailsList ?: emptyList())
        else
            NetworkResult.Error(Exception(billingResult.debugMessage))
    }

    /**
     * Called when the user wants to purchase an item
     *
     */
    fun launchBillingFlow(
        billingCallback: ReportCallbacks,
        activity: Activity, // Needed for api call
        isSubscription: Boolean,
        productId: String, // required id for the product variant
        issueId: String,
        newsItemId: String? // The newsItemId might be null if the user is not emitting a news article and a news item is not needed on the server
    ) {
        // All shared state is stored before the asynchronous product query, because
        // onPurchasesUpdated and the receipt steps read it after the flow finishes. A second call
        // overwrites it for any flow still running.
        callbackRef = WeakReference(billingCallback)

        this.issueId = issueId
        this.newsItemId = newsItemId
        // Uses the same string values as BillingClient.ProductType.SUBS and INAPP, which
        // processPurchases compares against.
        this.productType = if (isSubscription) "subs" else "inapp"

        billingClient.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build()
                    )
                )
                .build(),
            object : ProductDetailsResponseListener {
                // Runs when the details query finishes. Only the first returned product is used
                // for the purchase flow.
                override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
                    Timber.v("Billing -> onProductDetailsResponse " + describeResponseCode(billingResult.responseCode))

                    if (productDetailsList.isNotEmpty()) {
                        logVerbose(
                            Timber.Forest,
                            "Billing-> onProductDetailsResponse (isSubscription=" +
                                    isSubscription +
                                    "): " + productDetailsList + "[0]"
                        )

                        val billingFlowParams = if (isSubscription) {
                            // Picks the first offer of the first product. If the product has no
                            // subscription offer details, the token is null and no flow is
                            // launched.
                            val offerToken = productDetailsList[0].subscriptionOfferDetails?.get(0)?.offerToken

                            if (offerToken != null) {
                                BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(
                                        listOf(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetailsList[0])
                                                .setOfferToken(offerToken) // brute force - it just pick one of the offers (offerToken)
                                                .build()
                                        )
                                    )
                                    .build()
                            } else {
                                logWarning(Timber.Forest, "Billing-> launchBillingFlow offerToken is empty.")
                                null
                            }
                        } else {
                            BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(
                                    listOf(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetailsList[0])
                                            .build()
                                    )
                                )
                                .build()
                        }

                        // A null parameter set only logs the earlier warning. The user sees no
                        // message and the callback is not notified.
                        billingFlowParams?.let {
                            val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
                            Timber.v("Billing -> onProductDetailsResponse result " + describeResponseCode(billingResult.responseCode))
                        }
                    } else {
                        Timber.v("Billing -> No product found from query")

                        // With no product found, the user sees a snackbar only when the service is
                        // unavailable or disconnected. Every other code ends silently after the
                        // log line.
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ||
                            billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                        )
                            activity.makeSnackbarFromResource(R.string.error_billing_serviceunavailable).show()
                    }
                }
            }
        )
    }


    // designated to restore a subscription on the backend server
    fun restoreSubscriptionsToBackend(activity: Activity) {
        // Runs on a new IO scope that is not tied to the activity. The result code of the
        // subscription query is not checked; only the returned list is used.
        CoroutineScope(Job() + Dispatchers.IO).launch {
            Timber.v("Billing -> restoreSubscriptionsToBackend")

            val resultSubscriptions = querySubscriptionPurchases()

            // Access the scoped subscription purchases
            if (resultSubscriptions.purchasesList.isEmpty()) {
                // An empty list shows the no-subscriptions snackbar and ends the coroutine without
                // calling the backend.
                activity.makeSnackbarFromResource(R.string.error_restoresubscription_nosubscriptions).show()

                return@launch
            } else {
                // Collect payment strings, payment product Id is available directly
                val paymentStrings: List<String> = buildList {
                    for (purchase in resultSubscriptions.purchasesList) {
                        for (paymentProductId in purchase.products) {
                            add(getPaymentStringForBackend(purchase, paymentProductId))
                        }
                    }
                }

                val restoreMediaPaymentsRequest = RestorePaymentsRequest(
                    paymentIds = paymentStrings,
                    paymentProvider = "GOOGLE"
                )

                // Unlike sendReceiptToBackend, this does not use issueId and does not notify the
                // callback; the result only produces a snackbar or a log entry.
                when (val response = dataManager.restorePayments(restoreMediaPaymentsRequest)) {
                    is NetworkResult.Success -> {
                        val restoreMediaPaymentsResponse = response.data

                        logVerbose(
                            Timber.Forest,
                            "Billing -> restoreSubscriptionsToBackend: $restoreMediaPaymentsResponse"
                        )

                        activity.makeSnackbarFromResource(R.string.prefs_category_subscription_renew_dialogmessage)
                            .showWithDismissAction()
                    }

                    is NetworkResult.Error -> {
                        val error = response.error

                        // A failed restore is only logged, and the user gets no message.
                        Timber.e(error, "Billing -> error restoreSubscriptionsToBackend ${error.message}")
                    }
                }
            }
        }
    }

    /**
     * Posts the reconnect on the main looper with the current delay, then doubles the stored delay
     * for the next failure. Each call schedules one more attempt.
     */
    private fun scheduleReconnect() {
        val handler = Handler(Looper.getMainLooper())

        handler.postDelayed({ reconnectNow() }, retryDelayMs)
        retryDelayMs = Math.min(retryDelayMs * 2, 15 * 60_000L)
    }

    private fun reconnectNow() {
        // Unlike connectToPlayBillingService, this starts the connection without first checking
        // whether the client is ready.
        billingClient.startConnection(this)
    }

    /**
     * Passes all arguments unchanged to launchBillingFlow and returns its Unit result.
     */
    fun launchPurchaseFlow(
        billingCallback: ReportCallbacks,
        activity: Activity,
        isSubscription: Boolean,
        productId: String,
        issueId: String,
        newsItemId: String?
    ) = launchBillingFlow(billingCallback, activity, isSubscription, productId, issueId, newsItemId)
}
