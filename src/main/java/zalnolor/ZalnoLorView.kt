/*
 * Shelf view contract that extends HomeView with hiding the refresh indicator and showing local
 * issues.
 */
package zalnolor

import app.callback2.HomeView
import at.apa.pdfwlclient.data.model.api.IssueResponse

interface ZalnoLorView : HomeView {
    fun hideRefreshing()

    fun showLocalIssues(shelfIssues: List<IssueResponse>)
}
