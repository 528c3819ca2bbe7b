/*
 * Suspend wrapper that fetches the sub-issues of one issue ID through DataManager's API service
 * and returns them as a list.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.IssueResponse
import timber.log.Timber

class GetSubIssuesByIdCoroutine(
    private val issueId: String,
    private val dataManager: DataManager) {


    suspend operator fun invoke(): List<IssueResponse> {
        Timber.d("DataManager -> getSubIssuesById (issueId=$issueId)")
        return dataManager.apiService.getSubIssuesById(issueId)
    }
}
