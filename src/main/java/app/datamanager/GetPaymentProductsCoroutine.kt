/*
 * Logs the mutation shortcut, then returns the API service's payment product list for it without
 * caching or filtering.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.PaymentProductInfo
import timber.log.Timber

internal suspend fun DataManager.getPaymentProductsForMutation(mutationShortcut: String): List<PaymentProductInfo> {
    Timber.v("DataManager -> getPaymentProductsForMutation mutationShortcut: $mutationShortcut")
    return apiService.getPaymentProductsForMutation(mutationShortcut)
}
