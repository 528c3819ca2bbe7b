/*
 * Logs the issue id, then returns the IssueStatus from the API service's toggle call.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.IssueStatus
import timber.log.Timber

internal suspend fun DataManager.toggleIssueStatus(issueId: String): IssueStatus {
    Timber.v("DataManager -> toggleIssueStatus ($issueId)")
    return apiService.toggleIssueStatus(issueId)
}
