package app.presenter

import app.ui.BaseView
import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse

/**
 * The multishelf screen as MultiShelfPresenter sees it: rows first, then each row's issues.
 */
interface MultiShelfView : BaseView {
    fun displayMultiShelfRowConfig(rowConfigs: List<MultishelfRowConfig>)

    fun updateShelf(shelfIssuesResponse: ShelfIssuesResponse, position: Int)

    fun hideRefreshIndicator()

    /**
     * The rows are stale or missing and have to be loaded again.
     */
    fun onFetchingDataNeeded()

    // The names MultiShelfPresenter calls the members above under.

    fun showRowConfigs(rowConfigs: List<MultishelfRowConfig>) = displayMultiShelfRowConfig(rowConfigs)

    fun updateRowIssues(shelfIssuesResponse: ShelfIssuesResponse, position: Int) = updateShelf(shelfIssuesResponse, position)

    fun stopRefreshing() = hideRefreshIndicator()

    fun reloadRows() = onFetchingDataNeeded()
}
