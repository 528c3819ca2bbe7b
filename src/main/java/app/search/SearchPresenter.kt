package app.search

import android.content.Context
import app.config.AppConfig
import app.datamanager.DataManager
import app.rxbus.RxIssueReadableBus
import app.util.DateUtil
import app.util.DisposableUtils
import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper
import at.apa.pdfwlclient.data.model.api.ArchiveCriteriaRequest
import at.apa.pdfwlclient.data.model.api.ArchiveCriteriaResponse
import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.whitelabel.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Search in the archive (server, through [DataManager]), in all downloaded issues or in one
 * downloaded issue (titles and leads of the stored news items, through [IssueModelDatabaseHelper]).
 */
class SearchPresenter @Inject constructor(
    private val context: Context,
    private val dataManager: DataManager,
    private val issueModelDatabaseHelper: IssueModelDatabaseHelper,
    private val dateUtil: DateUtil,
    private val appConfig: AppConfig,
    private val rxIssueReadableBus: RxIssueReadableBus
) : BasePresenter<SearchView2>() {

    private var searchTypeDisposable: Disposable? = null
    private var searchDisposable: Disposable? = null
    private var regionsDisposable: Disposable? = null
    private var incompleteIssuesDisposable: Disposable? = null
    private var issueReadableDisposable: Disposable? = null

    /**
     * Ids of the issues in the archive answers that are readable on the device; their results open
     * the issue directly.
     */
    private var readableIssueIds: Set<String> = emptySet()

    override fun detachView() {
        DisposableUtils.dispose(searchTypeDisposable)
        DisposableUtils.dispose(searchDisposable)
        DisposableUtils.dispose(regionsDisposable)
        DisposableUtils.dispose(incompleteIssuesDisposable)
        DisposableUtils.dispose(issueReadableDisposable)
        super.detachView()
    }

    /**
     * An issue id searches that issue. Otherwise the archive is searched when the device is online,
     * the server is reached and the archive search (power search) is enabled for the app; else all
     * downloaded issues.
     */
    fun initSearchType(issueId: String?, issueName: String?, connected: Boolean, serverReached: Boolean) {
        Timber.d("Search -> initSearchType: issueId=$issueId, issueName=$issueName, connected=$connected, serverReached=$serverReached")
        if (!issueId.isNullOrEmpty()) {
            view?.showSearchType(SearchType.LOCAL_ISSUE)
            return
        }
        DisposableUtils.dispose(searchTypeDisposable)
        searchTypeDisposable = Single.fromCallable {
            dataManager.databaseHelper.getApplicationFeatures()?.isPowerSearchEnabled == true
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isPowerSearchEnabled ->
                view?.showSearchType(
                    if (connected && serverReached && isPowerSearchEnabled) SearchType.GLOBAL_ARCHIVE else SearchType.LOCAL_ALL
                )
            }, { error ->
                Timber.e(error, "Search -> initSearchType error: ${error.message}")
                view?.showSearchType(SearchType.LOCAL_ALL)
            })
    }

    /**
     * Page 0 with psSearchId "0" starts a new archive search; further pages pass the id of the
     * previous answer and are appended by the view.
     */
    fun startServerSearch(psSearchId: String?, query: String, page: Int, currentFilter: CurrentFilter) {
        Timber.d("Search -> startServerSearch: query=$query, page=$page, psSearchId=$psSearchId, filter=$currentFilter")
        if (page == 0) view?.showLoading()
        val request = ArchiveCriteriaRequest(
            psSearchId = psSearchId,
            searchTerm = query,
            page = page,
            size = ARCHIVE_PAGE_SIZE,
            dateFrom = dateUtil.formatIsoDate(currentFilter.dateFrom),
            dateTo = dateUtil.formatIsoDate(currentFilter.dateTo),
            regionShortcut = currentFilter.selectedRegionShortCut
        )
        DisposableUtils.dispose(searchDisposable)
        searchDisposable = dataManager.searchArchive(request)
            .doOnSuccess { response ->
                val issueIds = response.archivePage.content.map { it.issueId }.distinct()
                readableIssueIds = readableIssueIds + issueIds.filter { issueModelDatabaseHelper.isIssueReadable(it) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (page == 0) view?.showArchiveCriteria(response) else view?.showArchiveCriteriaUpdate(response)
            }, { error ->
                Timber.e(error, "Search -> startServerSearch error: ${error.message}")
                view?.showErrorSnackbar(R.string.search_offline_try_later)
            })
    }

    /**
     * Maps the archive hits to search results; title and text keep their <hl> marks.
     */
    fun mapArchiveResults(archiveCriteriaResponse: ArchiveCriteriaResponse): MutableList<SearchResult> {
        return archiveCriteriaResponse.archivePage.content.map { article ->
            SearchResult(
                issueId = article.issueId,
                issueTitle = article.issueName ?: "",
                issueDate = article.issueDate?.let { dateUtil.convertIso8601ToMpsDate(it) } ?: "",
                newsItemId = article.newsItemId,
                searchHeader = article.title ?: "",
                searchText = article.text ?: ""
            ).apply { read = readableIssueIds.contains(article.issueId) }
        }.toMutableList()
    }

    /**
     * The default filter covers everything from the oldest searchable date until today; with
     * regions available it holds the region selected on the device.
     */
    fun loadDefaultValuesAndRegions() {
        DisposableUtils.dispose(regionsDisposable)
        regionsDisposable = dataManager.databaseHelper.getAllRegionGroupsWithRegions()
            .map { regionGroups ->
                val selectedRegion = if (appConfig.isRegionsAvailable) dataManager.databaseHelper.getSelectedRegion() else null
                val defaultFilter = CurrentFilter(
                    oldestPossibleDate = dateUtil.getOldestPossibleSearchDate(),
                    searchPeriod = context.getString(R.string.search_filter_timerange_everything),
                    dateFrom = dateUtil.getOldestPossibleSearchDate(),
                    dateTo = LocalDate.now(DateUtil.zone),
                    regions = listOfNotNull(selectedRegion).toMutableList(),
                    selectedRegionShortCut = selectedRegion?.shortCut
                )
                Pair(regionGroups, defaultFilter)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (regionGroups, defaultFilter) ->
                view?.showRegions(regionGroups, defaultFilter)
            }, { error ->
                Timber.e(error, "Search -> loadDefaultValuesAndRegions error: ${error.message}")
            })
    }

    fun startLocalAllIssuesSearch(query: String) {
        startLocalSearch(query) { issueModelDatabaseHelper.downloadedIssueIds }
    }

    fun startLocalSearch(query: String, issueId: String) {
        startLocalSearch(query) { listOf(issueId) }
    }

    private fun startLocalSearch(query: String, issueIds: () -> List<String>) {
        Timber.d("Search -> startLocalSearch: query=$query")
        view?.showLoading()
        DisposableUtils.dispose(searchDisposable)
        searchDisposable = Single.fromCallable { issueIds().flatMap { searchIssue(it, query) }.toMutableList() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ results ->
                view?.showSearchResults(results)
            }, { error ->
                Timber.e(error, "Search -> startLocalSearch error: ${error.message}")
                view?.showSearchResults(mutableListOf())
            })
    }

    /**
     * News items of the stored issue whose title or lead contains the query (ignoring case); an
     * item on several pages or in a section and on a page counts once.
     */
    private fun searchIssue(issueId: String, query: String): List<SearchResult> {
        val issue = try {
            issueModelDatabaseHelper.loadIssue(issueId).blockingGet()
        } catch (e: NoSuchElementException) {
            Timber.w("Search -> issue $issueId not stored")
            return emptyList()
        }
        val mainIssue = issue.subIssueList.firstOrNull()
        val issueTitle = mainIssue?.issueOrMutationName ?: ""
        val issueDate = mainIssue?.issueDate?.let { dateUtil.formatMpsDate(it) } ?: ""
        val isReadable = issue.isReadable
        return issue.subIssueList
            .flatMap { subIssue -> subIssue.sectionList.flatMap { it.newsItemList } + subIssue.pageList.flatMap { it.newsItemList } }
            .distinctBy { it.id }
            .filter { it.matches(query) }
            .map { newsItem ->
                SearchResult(
                    issueId = issueId,
                    issueTitle = issueTitle,
                    issueDate = issueDate,
                    newsItemId = newsItem.id,
                    searchHeader = newsItem.title ?: "",
                    searchText = newsItem.lead ?: ""
                ).apply { read = isReadable }
            }
    }

    private fun NewsItem.matches(query: String): Boolean =
        title?.contains(query, ignoreCase = true) == true || lead?.contains(query, ignoreCase = true) == true

    /**
     * Loads the issue of a result and hands it to the view, which offers to download or open it.
     */
    suspend fun openSearchResult(searchResult: SearchResult) {
        val result = withContext(Dispatchers.IO) { dataManager.getIssue(searchResult.issueId) }
        when (result) {
            is NetworkResult.Success -> view?.showIssueDetail(result.data, searchResult)
            is NetworkResult.Error -> {
                Timber.e(result.error, "Search -> openSearchResult error: ${result.error.message}")
                view?.showErrorSnackbar(R.string.error_issuenotavailable)
            }
        }
    }

    /**
     * Tells the user when downloaded issues are not complete: their missing parts were not searched.
     */
    fun checkIncompleteIssues() {
        DisposableUtils.dispose(incompleteIssuesDisposable)
        incompleteIssuesDisposable = issueModelDatabaseHelper.getLocalIssues()
            .map { issues -> issues.any { !it.isFullyDownloaded } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ hasIncompleteIssues ->
                if (hasIncompleteIssues) view?.showSnackbar(R.string.search_msg_incomplete_issues)
            }, { error ->
                Timber.e(error, "Search -> checkIncompleteIssues error: ${error.message}")
            })
    }

    /**
     * Issues that become readable while the search is shown open directly from their results.
     */
    fun subscribeIssueReadableBus() {
        DisposableUtils.dispose(issueReadableDisposable)
        issueReadableDisposable = rxIssueReadableBus.observeIssueId()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ issueId ->
                readableIssueIds = readableIssueIds + issueId
                view?.showIssue(issueId)
            }, { error ->
                Timber.e(error, "Search -> subscribeIssueReadableBus error: ${error.message}")
            })
    }

    companion object {
        /**
         * The view's paging assumes 15 hits per archive page.
         */
        private const val ARCHIVE_PAGE_SIZE = 15
    }
}
