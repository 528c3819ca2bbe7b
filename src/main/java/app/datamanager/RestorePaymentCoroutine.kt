/*
 * Logs the restore request via logVerbose, then sends it to the API service and returns the
 * restore response unchanged.
 */
package app.datamanager

import app.util.logVerbose
import at.apa.pdfwlclient.data.model.api.RestorePaymentsRequest
import at.apa.pdfwlclient.data.model.api.RestorePaymentsResponse
import timber.log.Timber

internal suspend fun DataManager.restorePayment(request: RestorePaymentsRequest): RestorePaymentsResponse {
    Timber.logVerbose("DataManager -> restorePayment ($request)")
    return apiService.restorePayment(request)
}
