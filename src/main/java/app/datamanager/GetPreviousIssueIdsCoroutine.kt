/*
 * Logs the issue id, then returns the API service's list of previous issue ids.
 */
package app.datamanager

import timber.log.Timber


internal suspend fun DataManager.getPreviousIssueIds(issueId: String): List<String> {
    Timber.v("DataManager -> getPreviousIssueIds (issueId=$issueId)")
    return apiService.getPreviousIssueIds(issueId)
}
