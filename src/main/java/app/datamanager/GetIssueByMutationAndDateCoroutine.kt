/*
 * Logs the mutation shortcut and date, then passes both to the API service and returns its integer
 * result unchanged.
 */
package app.datamanager

import timber.log.Timber


internal suspend fun DataManager.getIssueByMutationAndDate(
    mutationShortcut: String,
    date: String
): Int {
    Timber.v("DataManager -> getIssueByMutationAndDate (mutationShortcut=$mutationShortcut, date=$date)")
    return apiService.getIssueByMutationAndDate(mutationShortcut, date)
}
