/*
 * Logs the shelf request through the logVerbose helper, then hands the same request object to the
 * API service and returns its response.
 */
package app.datamanager

import app.util.logVerbose
import at.apa.pdfwlclient.data.model.api.ShelfIssuesRequest
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse
import timber.log.Timber

/**
 * The loaded issues are returned.
 */
internal suspend fun DataManager.getShelfIssues(request: ShelfIssuesRequest): ShelfIssuesResponse {
    Timber.logVerbose("DataManager -> getShelfIssues ($request)")
    return apiService.getShelfIssues(request)
}
