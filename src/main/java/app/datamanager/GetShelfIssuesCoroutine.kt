package app.datamanager

import app.util.logVerbose
import at.apa.pdfwlclient.data.model.api.ShelfIssuesRequest
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse
import rd.a_2

/**
 * The loaded issues are returned.
 */
internal suspend fun DataManager.getShelfIssues(request: ShelfIssuesRequest): ShelfIssuesResponse {
    // Every field of the request appears verbatim in the verbose log.
    a_2.a.logVerbose("DataManager -> getShelfIssues ($request)")
    return apiService.getShelfIssues(request)
}
