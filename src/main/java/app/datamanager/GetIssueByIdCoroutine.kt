/*
 * Logs the requested issue id, then returns the API service's response for that issue.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.IssueResponse
import timber.log.Timber

internal suspend fun DataManager.getIssueById(issueId: String): IssueResponse {
    Timber.v("DataManager -> getIssueById (issueId=$issueId)")
    return apiService.getIssueById(issueId)
}
