/*
 * Loads the multishelf row configs and then the issues of each row from DataManager, and hands
 * each result to the attached view. loadMultiShelfRowConfig shows the rows first with empty issue
 * lists. loadShelfRowIssues then fetches each row's issues in turn and pushes every success to the
 * view under that row's index in the list it was given. That index only reaches the right row if
 * the list has the same order as the view's rows. checkRefreshNeeded limits reloads with a
 * timestamp kept in the preferences.
 */
package app.presenter

import app.config.PreferencesHelper
import app.datamanager.DataManager
import at.apa.pdfwlclient.data.model.api.MultishelfRowConfig
import at.apa.pdfwlclient.data.model.api.ShelfIssuesRequest
import at.apa.pdfwlclient.data.model.api.ShelfIssuesRequestCriteria
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.ui.BasePresenter
import timber.log.Timber

class MultiShelfPresenter(
    private val dataManager: DataManager,
    private val mPreferencesHelper: PreferencesHelper
) :
    BasePresenter<MultiShelfView>() {

    suspend fun loadMultiShelfRowConfig(pullToRefresh: Boolean) {
        Timber.i("###### getMultiShelfRowConfig")
        checkViewAttached()
        // A pull-to-refresh has its own indicator, so the loading view is shown only for other
        // loads; both result branches close whichever indicator this call opened.
        if (!pullToRefresh) {
            view?.showLoading()
        }
        dataManager.getMultishelfRowConfig().let {
            when (it) {
                is NetworkResult.Success -> {
                    val rs = it.data
                    Timber.d("getMultiShelfRowConfig onNext: $rs")
                    // Each row starts with an empty issue list so it can render before
                    // loadShelfRowIssues fills it; any issues these objects already held are
                    // replaced.
                    rs.forEach { rc -> rc.shelfIssuesResponse = ShelfIssuesResponse(issueResponse = emptyList()) }
                    view?.showRowConfigs(rs)
                    if (pullToRefresh) {
                        view?.stopRefreshing()
                    } else {
                        view?.hideLoading()
                    }
                }
                is NetworkResult.Error -> {
                    Timber.e(it.error, "getMultiShelfRowConfig error")
                    if (pullToRefresh) {
                        view?.stopRefreshing()
                    } else {
                        view?.hideLoading()
                    }
                }
            }
        }

    }

    suspend fun loadShelfRowIssues(multiShelfRowConfigs: List<MultishelfRowConfig>) {
        Timber.d("getShelfRowIssues() with multiShelf row configs: $multiShelfRowConfigs")
        // Rows are requested one after another, each suspending until its result arrives; a failed
        // row is only logged and the loop goes on with the next.
        multiShelfRowConfigs.forEachIndexed { pos, multishelfRowConfig ->

            val shelfIssuesRequestCriteria = ShelfIssuesRequestCriteria(multishelfRowConfig.categoryId ?: 0)
            // A missing pageSize falls back to a size of 1 and a missing categoryId to 0, e.g.
            // pageSize null gives a request of size 1.
            val shelfIssuesRequest = ShelfIssuesRequest(
                size = multishelfRowConfig.pageSize ?: 1,
                criteria = shelfIssuesRequestCriteria
            )

            dataManager.getShelfIssues(shelfIssuesRequest).let {
                when (it) {
                    is NetworkResult.Success -> {
                        val stirs = it.data
                        // The readable flag comes from the local issue database and is set before
                        // the response reaches the view.
                        stirs.issueResponse.forEach { ir ->
                            ir.readable = dataManager.issueModelDatabaseHelper.isIssueReadable(ir.issueId)
                        }
                        multishelfRowConfig.shelfIssuesResponse = stirs
                        Timber.d("getIssuesForRowConfig onNext (pos: $pos) : multishelfRowConfig=${multishelfRowConfig.shelfIssuesResponse}")
                        // pos is the index in the given list and is passed to the view as the row
                        // position.
                        multishelfRowConfig.shelfIssuesResponse?.let { sir -> view?.updateRowIssues(sir, pos) }
                    }
                    is NetworkResult.Error -> {
                        Timber.e(
                            it.error,
                            "getIssuesForRowConfig Error (pos: $pos): ${it.error.message}"
                        )
                    }
                }
            }
        }
    }

    fun checkRefreshNeeded(dataNotLoaded: Boolean) {
        // reload when no data is loaded yet or 15 minutes (900000 ms) have passed since the last check
        if (dataNotLoaded || (System.currentTimeMillis() - mPreferencesHelper.lastCheckRestMultishelf > 900000L)) {
            // The timestamp is saved before the reload, so further calls within 900000 ms of it do
            // not reload unless dataNotLoaded is true. Example: last check at 1000000 and now
            // 1900001 gives a difference of 900001, which reloads; a difference of exactly 900000
            // does not.
            mPreferencesHelper.setLastCheckRestMultishelf(System.currentTimeMillis())
            Timber.i("MultiShelf: 15 minutes passed, do call again")
            view?.reloadRows()
        }
    }
}
