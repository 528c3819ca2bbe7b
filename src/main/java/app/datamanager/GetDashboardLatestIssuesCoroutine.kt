/*
 * Wraps the dashboard issues request in a suspend object: build it with a request and a
 * DataManager, then invoke it to get the shelf issues response.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.DashboardIssueRequest
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse
import app.util.logVerbose
import timber.log.Timber

class GetDashboardLatestIssuesCoroutine(
    private val request: DashboardIssueRequest,
    private val dataManager: DataManager) {

    suspend operator fun invoke(): ShelfIssuesResponse {
        Timber.logVerbose("DataManager -> getDashboardLatestIssues ($request)")
        return dataManager.apiService.getDashboardIssues(request)
    }

}
