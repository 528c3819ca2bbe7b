/*
 * Shows an accessibility view the stored region name and the issues of the first configured
 * multi-shelf row, each marked with whether it is downloaded. Region loading and the
 * downloaded-flag refresh run as RxJava chains on the IO scheduler and deliver results on the main
 * thread. Each chain keeps its own Disposable, which is disposed before a new run and added to the
 * base class's subscriptions. Issue loading is a suspend path: getIssuesForFirstMultiShelfRow
 * fetches the row config, builds a request and passes it to getShelfIssues. That path switches to
 * Dispatchers.Main only for view calls, and its error branches, an empty config and a successful
 * load all end with hideLoading.
 */
package accessibility

import at.apa.pdfwlclient.data.model.AccessibilityIssue
import at.apa.pdfwlclient.data.model.api.ShelfIssuesRequest
import at.apa.pdfwlclient.data.model.api.ShelfIssuesRequestCriteria
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.ui.BasePresenter
import app.datamanager.DataManager
import app.util.DateUtil
import app.util.DisposableUtils
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

class AccessibilityShelfPresenter(
    private val dataManager: DataManager,
    private val dateUtil: DateUtil,
) : BasePresenter<AccessibilityIssueView>() {

    private var loadDisposable: Disposable? = null
    private var updateDisposable: Disposable? = null

    fun loadRegion() {
        // Disposing first cancels an earlier load that is still running, so only the latest result
        // reaches the view.
        DisposableUtils.dispose(loadDisposable)
        checkViewAttached()
        loadDisposable = Observable.fromCallable { dataManager.databaseHelper.getRegion() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe {
                // A null region still calls showRegion, with a blank name.
                val name = it?.name ?: ""
                view?.showRegion(name)
            }
        loadDisposable?.let { subscriptions?.add(it) }
    }

    suspend fun getIssuesForFirstMultiShelfRow() {
        Timber.i("Accessibility -> getIssuesForFirstMultiShelfRow")
        checkViewAttached()
        // The view is touched only on Dispatchers.Main, while the data calls before and after it
        // run on whatever context the caller uses.
        withContext(Dispatchers.Main) {
            view?.showLoading()
        }
        val firstMultiShelfRowConfig = dataManager.getMultishelfRowConfig()

        when (firstMultiShelfRowConfig) {
            is NetworkResult.Success -> {
                // Only the first config entry is used, and an empty list ends loading with nothing
                // shown.
                val config = firstMultiShelfRowConfig.data.firstOrNull()
                if (config == null) {
                    withContext(Dispatchers.Main) {
                        view?.hideLoading()
                    }
                    return
                }

                // Missing values fall back to categoryId 0 and a page size of 5, so a config with
                // a null pageSize requests 5 issues.
                val requestCriteria = ShelfIssuesRequestCriteria(categoryId = config.categoryId ?: 0)
                val request = ShelfIssuesRequest(size = config.pageSize ?: 5, criteria = requestCriteria)
                getShelfIssues(request)
            }
            is NetworkResult.Error -> withContext(Dispatchers.Main) {
                Timber.e(firstMultiShelfRowConfig.error, "Accessibility -> getIssuesForFirstMultiShelfRow config error=${firstMultiShelfRowConfig.error}")
                view?.hideLoading()
            }
        }
    }

    private suspend fun getShelfIssues(request: ShelfIssuesRequest) {
        checkViewAttached()
        when (val shelfIssuesResponse = dataManager.getShelfIssues(request)) {
            is NetworkResult.Success -> {
                val accessibilityIssues = mutableListOf<AccessibilityIssue>()

                // Only issues that contain news items are listed
                shelfIssuesResponse.data.issueResponse.forEach {
                    val newsItemCount = it.newsItemCount
                    // Issues with a null or zero item count are dropped, so counts of 3, 0 and
                    // null keep only the first issue.
                    if (newsItemCount != null && newsItemCount.toInt() > 0) {
                        // This database lookup runs once per kept issue on the coroutine's current
                        // context and is not moved to IO here.
                        val downloaded = dataManager.issueModelDatabaseHelper.isIssueDownloaded(it.issueId)
                        val dateText = dateUtil.formatAccessibilityDate(it.issueDate)
                        accessibilityIssues.add(AccessibilityIssue(it.issueId, dateText, downloaded))
                    }
                }

                withContext(Dispatchers.Main) {
                    Timber.d("Accessibility -> getIssuesForFirstMultiShelfRow accessibilityIssues=$accessibilityIssues")
                    // The filtered list is passed on even when it is empty.
                    view?.showRessorts(accessibilityIssues)
                    view?.hideLoading()
                }
            }
            is NetworkResult.Error -> withContext(Dispatchers.Main) {
                Timber.e(shelfIssuesResponse.error, "Accessibility -> getIssuesForFirstMultiShelfRow error=${shelfIssuesResponse.error}")
                view?.hideLoading()
            }
        }
    }

    fun updateDownloadedFlag(accessibilityIssues: List<AccessibilityIssue>) {
        Timber.i("Accessibility -> updateDownloadedFlag(accessibilityIssues: $accessibilityIssues)")

        DisposableUtils.dispose(updateDisposable)
        // Re-reads each issue's downloaded state off the main thread and builds copies, so the
        // list passed in is not changed.
        updateDisposable = Observable.fromCallable {
            accessibilityIssues.map {
                it.copy(isDownloaded = dataManager.issueModelDatabaseHelper.isIssueDownloaded(it.issueId))
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe {
                Timber.d("Accessibility -> updateDownloadedFlag accessibilityIssues=$it")
                view?.showRessorts(it)
                // hideLoading is called here too, although this method never calls showLoading.
                view?.hideLoading()
            }
        updateDisposable?.let { subscriptions?.add(it) }
    }
}
