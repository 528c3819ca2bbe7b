/*
 * Logs the payment verification request via logVerbose, then sends it to the API service and
 * returns its verification response unchanged.
 */
package app.datamanager

import app.util.logVerbose
import at.apa.pdfwlclient.data.model.api.VerifyPaymentRequest
import at.apa.pdfwlclient.data.model.api.VerifyPaymentResponse
import timber.log.Timber

internal suspend fun DataManager.verifyPayment(request: VerifyPaymentRequest): VerifyPaymentResponse {
    Timber.logVerbose("DataManager -> verifyPayment ($request)")
    return apiService.verifyPayment(request)
}
