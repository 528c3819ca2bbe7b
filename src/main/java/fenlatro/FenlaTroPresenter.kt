/*
 * Loads paged issue lists for a shelf or dashboard row, passes them to the attached view, and
 * decides whether archive controls are offered. `requestIssues` builds and sends the request.
 * `getIssues` then takes that `NetworkResult`, marks each issue readable or not from the local
 * database, and updates the view on the main dispatcher. `getMinIssueDate` follows the same
 * pattern for the earliest date. The two RxJava methods read application settings on the io
 * scheduler and act on the main thread, registering each subscription in `subscriptions`.
 */
package fenlatro

import android.view.MenuItem

import androidx.fragment.app.FragmentManager

import at.apa.pdfwlclient.data.model.api.DashboardIssueRequest
import at.apa.pdfwlclient.data.model.api.DashboardIssueRequestCriteria
import at.apa.pdfwlclient.data.model.api.ShelfIssuesRequest
import at.apa.pdfwlclient.data.model.api.ShelfIssuesRequestCriteria
import at.apa.pdfwlclient.data.model.api.ShelfIssuesResponse
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet.UserGuidanceBottomSheetFragment

import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.util.logVerbose

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import userguidance.UserGuidanceType


import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class FenlaTroPresenter(
    private val dataManager: DataManager,
    private val preferencesHelper: PreferencesHelper
) : BasePresenter<FenlaTroView>() {

    /**
     * `loadMore` chooses between appending the page and replacing the list. `pullToRefresh`
     * chooses which progress indicator is used, and each path closes the same one it opened. For
     * example, with loadMore=true and pullToRefresh=false the view gets showLoading, then
     * appendIssues(data, page), then hideLoading.
     */
    suspend fun getIssues(
        issuesResult: NetworkResult<ShelfIssuesResponse>,
        page: Int,
        loadMore: Boolean,
        pullToRefresh: Boolean
    ) {
        Timber.i("getIssues (loadMore=$loadMore, pullToRefresh=$pullToRefresh)")
        checkViewAttached()

        // During pull-to-refresh no loading spinner is shown, and on completion only
        // stopRefreshing is called.
        if (!pullToRefresh) {
           withContext(Dispatchers.Main){ view?.showLoading()}
        }

        if (issuesResult is NetworkResult.Success){
            issuesResult.data.let {
                it.issueResponse.forEach { issue ->
                    issue.apply {
                        // The readable flag comes from the local database lookup per issueId and
                        // is set on every issue before the switch to Main, so the view only
                        // receives annotated items.
                        setReadable(dataManager.issueModelDatabaseHelper.isIssueReadable(issueId))
                    }
                }
                Timber.logVerbose("getIssues onNext: $it")
                withContext(Dispatchers.Main){
                    if (loadMore) {
                        view?.appendIssues(it, page)
                    } else {
                        view?.showIssues(it)
                    }

                    if (pullToRefresh) {
                        view?.stopRefreshing()
                    } else {
                        view?.hideLoading()
                    }
                }
            }
        }
        // On failure only the indicator is closed; whatever the view already shows is left in
        // place.
        if (issuesResult is NetworkResult.Error) {
            Timber.e(issuesResult.error, "getIssues exception=${issuesResult.error.message}")
            withContext(Dispatchers.Main){
                if (pullToRefresh) {
                    view?.stopRefreshing()
                } else {
                    view?.hideLoading()
                }
            }
        }
    }

    /**
     * The endpoint depends on where the screen was opened from. A failure is only logged, so the
     * view's minimum date stays as it was.
     */
    suspend fun getMinIssueDate(isOpenedFromDashboard: Boolean, rowConfigId: Int) {
        Timber.i("getMinIssueDate (rowConfigId=$rowConfigId, isFromDashboard=$isOpenedFromDashboard)")
        checkViewAttached()

        val result = if (isOpenedFromDashboard)
            dataManager.getDashboardMinDate(rowConfigId)
        else
            dataManager.getShelfMinDate(rowConfigId)

        if (result is NetworkResult.Success){
            result.data.let {
                withContext(Dispatchers.Main) {
                    view?.setMinIssueDate(it)
                }
            }
        }
        if (result is NetworkResult.Error) {
            Timber.v("getMinIssueDate exception = ${result.error.message}")
        }
    }

    /**
     * Nothing is sent to the view here and there is no view check; `page`, `pageSize` and `dateTo`
     * pass through unchanged. The dashboard criteria leaves its second field null. The result is
     * meant to be handed to `getIssues`.
     */
    suspend fun requestIssues(
        isOpenedFromDashboard: Boolean,
        rowConfigId: Int,
        page: Int,
        pageSize: Int,
        dateTo: String
    ): NetworkResult<ShelfIssuesResponse>
    {
        return if (isOpenedFromDashboard) {

            val dashIssueReqCriteria = DashboardIssueRequestCriteria(
                dateTo,
                null,
                rowConfigId
            )

            val dashIssueReq = DashboardIssueRequest(
                page,
                pageSize,
                dashIssueReqCriteria
            )

            dataManager.getDashboardIssues(dashIssueReq)
        } else {
            val shelfIssuesReqCriteria = ShelfIssuesRequestCriteria(
                rowConfigId,
                dateTo
            )

            val shelfIssuesReq = ShelfIssuesRequest(
                page,
                pageSize,
                shelfIssuesReqCriteria
            )

            dataManager.getShelfIssues(shelfIssuesReq)
        }
    }


    /**
     * Archive is treated as enabled only when `availablePeriod` converts to an Int greater than
     * zero. The settings read runs on io, and the sheet is shown on the main thread.
     */
    fun showArchiveDatePickerGuidance(fragmentManager: FragmentManager) {
        subscriptions?.add(
            Single.fromCallable { dataManager.databaseHelper.getApplicationSettings() }
                .map { it.availablePeriod?.toInt()?.let { period -> period > 0 } ?: false }
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A null or non-positive availablePeriod yields false, so only `true`
                    // counts. The preference is cleared before the sheet is shown, so the guidance
                    // appears at most once.
                    if (it == true && preferencesHelper.isUserguidanceShowArchiveDatepicker) {
                        preferencesHelper.setUserguidanceShowArchiveDatepicker(false)
                        UserGuidanceBottomSheetFragment.newInstance(UserGuidanceType.USERGUIDANCE_ARCHIVE_DATEPICKER)
                            .showOnce(fragmentManager, "FenlaTroFragment")
                    }
                }
        )
    }

    /**
     * The item is hidden at once and only made visible after the settings read completes. A null
     * item does nothing. For example, availablePeriod 30 with minIssueDateNotEmpty=false keeps it
     * hidden.
     */
    fun bindMenuItem(item: MenuItem?, minIssueDateNotEmpty: Boolean) {
        item?.let {
            // Hiding first means the item never appears before the asynchronous check has
            // confirmed it may.
            it.isVisible = false
            subscriptions?.add(
                Single.fromCallable { dataManager.databaseHelper.getApplicationSettings() }
                    .map { it.availablePeriod?.toInt()?.let { period -> period > 0 } ?: false }
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { isArchiveEnabled ->
                        it.isVisible = isArchiveEnabled == true && minIssueDateNotEmpty
                    }
            )
        }
    }

}
