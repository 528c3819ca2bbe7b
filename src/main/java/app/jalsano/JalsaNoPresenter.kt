/*
 * Loads the products a user can buy and hands them to the attached view as display items.
 * initUIPaymentProducts is the entry point. It first gets payment products from the server, either
 * for one mutation shortcut or all of them. It then asks the billing manager for Google Play
 * details on those product IDs and fetches the first issue of the first multishelf row. It merges
 * these results and builds one item per Google Play product. The inherited view is used both to
 * read localized period strings while pricing and to receive the list or the error on the main
 * dispatcher.
 */
package app.jalsano

import app.billing.BillingManager
import app.datamanager.DataManager
import payment.UiPaymentProduct
import app.util.DateUtil
import app.util.logVerbose
import at.apa.pdfwlclient.data.model.api.PaymentProductInfo
import at.apa.pdfwlclient.data.model.api.ShelfIssuesRequest
import at.apa.pdfwlclient.data.model.api.ShelfIssuesRequestCriteria
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.combine
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.whitelabel.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Holds no state of its own beyond the injected collaborators; everything is recomputed on each
 * initUIPaymentProducts call.
 */
class JalsaNoPresenter (
    private val dataManager : DataManager,
    private val billingManager: BillingManager,
    private val dateUtil: DateUtil
    )  :BasePresenter<PaymentProductsView>() {

    /***
     * Creates a product price String out of @see [ProductDetails]
     */
    private fun formatPrice(productDetails: ProductDetails): String {
        // Stays empty when the billing period matches none of the listed codes, so the price then
        // ends in a bare space.
        var pricePerTimeUnit: String? = ""

        return if (productDetails.productType == BillingClient.ProductType.SUBS) {

            // Only the first offer's first pricing phase is priced; any later phases or offers are
            // ignored, and a missing one yields an empty price string.
            val pricingPhase = productDetails.subscriptionOfferDetails?.get(0)
                ?.pricingPhases
                ?.pricingPhaseList?.get(0)
            if (pricingPhase != null){
                // Billing amounts are in micros, so 12990000 becomes 12.99; with Locale.GERMAN and
                // "%,.2f" that prints "12,99", and 1234560000 prints "1.234,56".
                val price = pricingPhase.priceAmountMicros.toDouble() / 1000000.0
                val currencyFactory = Currency.getInstance(pricingPhase.priceCurrencyCode)
                // Billing periods are ISO 8601 duration codes such as "P1M"; each known code maps
                // to a localized suffix read through the view's context, which is why this needs
                // an attached view.
                when (pricingPhase.billingPeriod) {
                    "P1W" -> {
                        pricePerTimeUnit = view?.getViewContext()?.getString(R.string.native_auth_subscription_P1W)
                    }

                    "P4W" -> {
                        pricePerTimeUnit = view?.getViewContext()?.getString(R.string.native_auth_subscription_P4W)
                    }

                    "P1M" -> {
                        pricePerTimeUnit = view?.getViewContext()?.getString(R.string.native_auth_subscription_P1M)
                    }

                    "P3M" -> {
                        pricePerTimeUnit = view?.getViewContext()?.getString(R.string.native_auth_subscription_P3M)
                    }

                    "P6M" -> {
                        pricePerTimeUnit = view?.getViewContext()?.getString(R.string.native_auth_subscription_P6M)
                    }

                    "P1Y" -> {
                        pricePerTimeUnit = view?.getViewContext()?.getString(R.string.native_auth_subscription_P1Y)
                    }
                }
                "${String.format(Locale.GERMAN, "%,.2f", price)} ${currencyFactory.symbol} $pricePerTimeUnit"
            }else{
                ""
            }
        } else {
            // For non-subscription products, the one-time offer supplies the price; without it the
            // price is an empty string.
            val currencyCode = productDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode
            val priceAmountMicros = productDetails.oneTimePurchaseOfferDetails?.priceAmountMicros
            if (currencyCode != null && priceAmountMicros != null){
                val price = priceAmountMicros.toDouble() /1000000.0
                val currencyFactory = Currency.getInstance(currencyCode)
                "${String.format(Locale.GERMAN, "%,.2f", price)} ${currencyFactory.symbol}"
            } else {
                ""
            }
        }
    }

     /**
     * Takes a List of @see[PaymentProductInfo]s objects from the server and a List
     * of @see[ProductDetails]s objects from Google Billing. Creates an item for every
     * product from Google Billing, using the description and image of the matching
     * server product if there is one.
     */
    private fun buildShelfProductItems(
        productsFromServer: List<PaymentProductInfo>,
        productsFromGoogleBilling: List<ProductDetails>,
        issueResponse: ShelfIssuesResponse,
        date: String?,
        mutationName: String?,
        thumbnail: String?
    ): List<UiPaymentProduct> {

        // Items follow the Google Play list order; server products that Google Play did not return
        // produce no item.
        val products = mutableListOf<UiPaymentProduct>()
        // The matching server product, if any, supplies a nicer description and image; otherwise
        // the Play Store values are used.
        productsFromGoogleBilling.forEach { product ->

            val p = productsFromServer.firstOrNull{ it.productId == product.productId }

            // Find issue data
            val formattedDate: String = if (date.isNullOrEmpty() || product.productType == BillingClient.ProductType.SUBS) {
                // Subscriptions and missing dates use the date of the first shelf issue
                issueResponse.issueResponse.firstOrNull()?.issueDate?.let { it ->
                    dateUtil.formatMpsDateWithoutWeekDay(it)
                } ?: ""
            } else {
                // Only used for non-subscriptions when the caller passed a date; the ISO date is
                // reduced to its local date before formatting.
                dateUtil.formatMpsDateWithoutWeekDay(dateUtil.parseIsoDate(date).toLocalDate())
            }
            // Subscriptions always show the first shelf issue's mutation, since they are not tied
            // to the clicked issue; an empty caller value falls back the same way.
            val mutation = if (mutationName.isNullOrEmpty() || product.productType == BillingClient.ProductType.SUBS) {
                issueResponse.issueResponse.firstOrNull()?.mutation?.name ?: ""
            } else {
                mutationName
            }
            // Same fallback rule as date and mutation: subscriptions or a missing caller thumbnail
            // use the first shelf issue's first-page thumbnail, or "" if the shelf is empty.
            val thumb = if (thumbnail.isNullOrEmpty() || product.productType == BillingClient.ProductType.SUBS) {
                issueResponse.issueResponse.firstOrNull()?.firstPageThumbUrl ?: ""
            } else {
                thumbnail
            }

            // Remove a trailing part in parentheses (e.g.: "(Kärnten)")
            // from the title
            val regex = Regex("(?> \\(.+?\\))$")
            // The pattern needs a space before the parentheses and an anchor at the end, so
            // "Digital (Kärnten)" becomes "Digital", while "Digital(Kärnten)" is left unchanged.
            val formattedTitle = product.title.replace(regex, "")

            // thumbnailUrl prefers the server image and only then the issue-derived thumbnail.
            products.add(UiPaymentProduct(
                name = formattedTitle,
                description = p?.description ?: product.description,
                price = formatPrice(product),
                paymentType = product.productType,
                productId = product.productId,
                thumbnailUrl = p?.imageUrl ?: thumb,
                mutation = mutation,
                issueDate = formattedDate)
            )
        }

        // An empty billing list yields an empty list, which is still shown as a success.
        return products;
    }

    /**
     * Requests a single issue (size = 1) from the list ID of the first multishelf row config; it
     * supplies the fallback date, mutation and thumbnail.
     */
    private suspend fun getFirstIssueFromMultishelf(): NetworkResult<ShelfIssuesResponse> {

        val firstMultishelfRowConfigId: Int = dataManager.databaseHelper.getFirstMultishelfRowConfigListId()
        val shelfRequest = ShelfIssuesRequest(
            size = 1, criteria = ShelfIssuesRequestCriteria(firstMultishelfRowConfigId)
        )


        return dataManager.getShelfIssues(shelfRequest)
    }

    /***
     * Filters the in-app purchase and subscriptions by their ProductId
     * ask Google Play for the products creates a list handles API errors.
     */
    private suspend fun getInAppPurchasesAndSubs2(
        paymentProductIds: List<String>,
        onlyShowSubscriptions: Boolean,
    ) : NetworkResult<List<ProductDetails>> {
        // The IDs are the server's product IDs; Google Play only returns details for those it
        // knows.
        Timber.d("getInAppPurchasesAndSubs(): paymentProductIds=$paymentProductIds")
        // Any exception thrown by the billing calls is turned into a NetworkResult.Error instead
        // of escaping to the caller.
        return try {
            // With onlyShowSubscriptions, in-app products are never queried.
            if (onlyShowSubscriptions) {
                billingManager.getSubscriptionProductDetails2(paymentProductIds)
            } else {
                val subsResult = billingManager.getSubscriptionProductDetails2(paymentProductIds)
                // The two queries run one after the other, not in parallel.
                val iapResult = billingManager.getInAppPurchaseProductDetails2(paymentProductIds)

                // In the merged list, in-app purchases come before subscriptions, and that order
                // carries through to the displayed items.
                combine(subsResult, iapResult) { subs, iaps ->
                    NetworkResult.Success(iaps + subs)
                }
            }
        }
        catch (exc: Exception) {
            NetworkResult.Error(exc)
        }
    }

    /***
     * Get the product IDs from the server and the product information from Google Billing.
     * Call the function for assembling the product UI
     */
    suspend fun initUIPaymentProducts(onlyShowSubscriptions: Boolean,
                                      clickedIssueId: String?,
                                      mutationName: String?,
                                      mutationShortcut: String?,
                                      date: String?,
                                      thumbnail: String?
    ){
        Timber.d("initUIPaymentProducts: onlyShowSubscriptions=$onlyShowSubscriptions, " +
                "clickedIssueId=$clickedIssueId, " +
                "mutationName=$mutationName, " +
                "mutationShortcut:$mutationShortcut, " +
                "date=$date, " +
                "thumbnail=$thumbnail"
        )

        // A non-null shortcut, even an empty one, selects the per-mutation product list.
        val result = when (val paymentProductsResult = if (mutationShortcut != null) {
                dataManager.getPaymentProductsByMutation(mutationShortcut)
            } else {
                dataManager.getPaymentProducts()
            }) {
            is NetworkResult.Success -> {

                val productsFromServer = paymentProductsResult.data
                val serverProductIds = paymentProductsResult.data.map { it.productId }
                // Billing and shelf lookups run only after the server call succeeds, and they run
                // sequentially.
                val billingResult = getInAppPurchasesAndSubs2(serverProductIds, onlyShowSubscriptions)
                val shelfRowConfigResult = getFirstIssueFromMultishelf()

                // Packs the three sources into a Triple so the second when can unpack them in a
                // fixed order: server, billing, shelf.
                combine(billingResult, shelfRowConfigResult) { billing, shelf ->
                    NetworkResult.Success(Triple(productsFromServer, billing, shelf))
                }
            }

            is NetworkResult.Error -> {
                // Rewraps the error so both branches produce the same result type for the
                // following when.
                NetworkResult.Error(paymentProductsResult.error)
            }
        }

        when (result){
            is NetworkResult.Success -> {

                val productsFromServer = result.data.first
                val productsFromGoogleBilling = result.data.second
                val issueResponse = result.data.third

                val productList = buildShelfProductItems(
                    productsFromServer=productsFromServer,
                    productsFromGoogleBilling=productsFromGoogleBilling,
                    issueResponse=issueResponse,
                    date=date,
                    mutationName=mutationName,
                    thumbnail=thumbnail
                )

                // View calls are switched to the main dispatcher; if no view is attached, the list
                // is built but not shown.
                withContext(Dispatchers.Main) {
                    Timber.logVerbose("initUIPaymentProducts(): Created UI payment products successfully: $productList")
                    view?.showPaymentProducts(productList)
                }
            }
            is NetworkResult.Error -> {
                val exc = result.error

                // Errors from the server, billing or shelf step all end up here and are shown
                // through the view.
                withContext(Dispatchers.Main) {
                    Timber.e(exc, "initUIPaymentProducts(): Creating UI payment products failed")
                    view?.showError(exc)
                }
            }
        }
    }
}
