package app.datamanager

import at.apa.pdfwlclient.data.model.api.IssueResponse
import rd.a_2

/**
 * No caching here: every call goes to apiService; errors propagate.
 */
internal suspend fun DataManager.getIssueById(issueId: String): IssueResponse {
    a_2.a.a("DataManager -> getIssueById (issueId=$issueId)")
    return apiService.getIssueById(issueId)
}
