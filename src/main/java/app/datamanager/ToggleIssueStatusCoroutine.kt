package app.datamanager

import at.apa.pdfwlclient.data.model.api.IssueStatus
import rd.a_2

/**
 * Returns the IssueStatus from apiService; no local state changes here.
 */
internal suspend fun DataManager.toggleIssueStatus(issueId: String): IssueStatus {
    a_2.a.a("DataManager -> toggleIssueStatus ($issueId)")
    return apiService.toggleIssueStatus(issueId)
}
