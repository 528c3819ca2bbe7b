package app.datamanager

import at.apa.pdfwlclient.data.model.api.PaymentProductInfo
import rd.a_2

/**
 * Empty or unknown shortcuts are not checked here; apiService decides.
 */
internal suspend fun DataManager.getPaymentProductsForMutation(mutationShortcut: String): List<PaymentProductInfo> {
    a_2.a.a("DataManager -> getPaymentProductsForMutation mutationShortcut: $mutationShortcut")
    return apiService.getPaymentProductsForMutation(mutationShortcut)
}
