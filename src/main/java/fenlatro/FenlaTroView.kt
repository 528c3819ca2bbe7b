package fenlatro

import app.ui.BaseView
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse

/**
 * The grid shelf as FenlaTroPresenter sees it.
 */
interface FenlaTroView : BaseView {
    fun showIssues(shelfIssuesResponse: ShelfIssuesResponse)

    /**
     * Adds page [page] to the issues already shown.
     */
    fun appendIssues(shelfIssuesResponse: ShelfIssuesResponse, page: Int)

    fun stopRefreshing()

    /**
     * Date of the oldest issue of the shelf, yyyy-MM-dd; the archive date picker starts there.
     */
    fun setMinIssueDate(minIssueDate: String)
}
