package app.datamanager

import rd.a_2

/**
 * date goes to apiService as given; no parsing or validation here.
 */
internal suspend fun DataManager.getIssueByMutationAndDate(
    mutationShortcut: String,
    date: String
): Int {
    a_2.a.a("DataManager -> getIssueByMutationAndDate (mutationShortcut=$mutationShortcut, date=$date)")
    return apiService.getIssueByMutationAndDate(mutationShortcut, date)
}
