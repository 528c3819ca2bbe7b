package app.datamanager

import rd.a_2

/**
 * Returns apiService's list as is; no sorting or deduplication here.
 */
internal suspend fun DataManager.getPreviousIssueIds(issueId: String): List<String> {
    a_2.a.a("DataManager -> getPreviousIssueIds (issueId=$issueId)")
    return apiService.getPreviousIssueIds(issueId)
}
