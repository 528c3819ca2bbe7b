/*
 * Runs the bookmarks screen's presenter logic: it loads stored bookmarks, deletes bookmarks
 * grouped by issue, fetches a single issue from the backend, and forwards events from two buses to
 * the view. The Rx work runs on the io scheduler, and its results reach the view on the Android
 * main thread. Each kind of Rx work keeps its latest Disposable in a field and disposes the
 * previous one before starting again, so only one of each runs at a time. New disposables are also
 * added to `subscriptions` when that collection is non-null.
 */
package app.bookmarks

import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper
import at.apa.pdfwlclient.data.model.Bookmark
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.ui.BasePresenter
import app.audio.bus.StringMessageBus
import app.util.BookmarkComparator
import app.config.DatabaseHelper
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.rxbus.RxIssueReadableBus
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.DateUtil
import app.util.DisposableUtils
import app.util.logError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.rx.observer.ResourceSubscriber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.ZonedDateTime
import java.util.Collections
import java.util.Optional
import timber.log.Timber

class BookmarksPresenter
constructor(
    private val dataManager: DataManager,
    private val dateUtil: DateUtil,
    private val databaseHelper: DatabaseHelper,
    private val issueModelDatabaseHelper: IssueModelDatabaseHelper,
    private val preferencesHelper: PreferencesHelper,
    private val statsManager: StatsManager,
    private val rxStringMessageBus: StringMessageBus,
    private val rxIssueReadableBus: RxIssueReadableBus
) : BasePresenter<BookmarksView>() {

    // Each of these holds the latest subscription of one kind, and the method that sets it
    // disposes the old value first, so repeated calls never stack subscribers.
    private var localBookmarksSubscription: Disposable? = null
    private var deleteBookmarksSubscription: Disposable? = null
    private var messageSubscription: Disposable? = null
    private var readableIssueSubscription: Disposable? = null

    fun subscribeToBuses() {
        // Disposing first means that calling subscribeToBuses twice still leaves just one
        // subscriber per bus.
        DisposableUtils.dispose(messageSubscription)
        messageSubscription = rxStringMessageBus.getStream()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ResourceSubscriber<Optional<String>>() {
                override fun onNext(message: Optional<String>) {
                    // Only this exact string shows the empty state; an empty Optional or any other
                    // message is ignored.
                    if (message.isPresent && message.get() == "MESSAGE_SHOW_MESSAGE_BOOKMARKS_REGISTERED") {
                        view?.showEmptyState()
                    }
                }

                override fun onError(t: Throwable) {
                }

                override fun onComplete() {
                }
            })
        messageSubscription?.let { subscriptions?.add(it) }


        DisposableUtils.dispose(readableIssueSubscription)
        readableIssueSubscription = rxIssueReadableBus.observeIssueId()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ResourceSubscriber<String>() {
                override fun onNext(issueId: String) {
                    Timber.d("RxIssueReadableBus -> (BookmarksPresenter) issueId=$issueId")
                    // Each readable issue id is handed to the view as-is; if no view is attached,
                    // the null-safe call does nothing.
                    view?.refreshIssue(issueId)
                }

                override fun onError(t: Throwable) {
                    Timber.e(t)
                }

                override fun onComplete() {
                }
            })
        readableIssueSubscription?.let { subscriptions?.add(it) }
    }

    // The input maps an issue id to the article ids to delete from it, for example {"i1": ["a1",
    // "a2"]}.
    fun deleteBookmarks(bookmarksToDeleteByIssues: HashMap<String, List<String>>) {
        checkViewAttached()
        view?.showLoading()
        DisposableUtils.dispose(deleteBookmarksSubscription)
        deleteBookmarksSubscription =
            databaseHelper.deleteBookmarkList2(bookmarksToDeleteByIssues)
                .doOnSuccess { map ->
                    for ((issueId, articleIds) in map) {
                        for (articleId in articleIds) {
                            issueModelDatabaseHelper.updateBookmark2(articleId, isBookmark = false)
                            statsManager.logEvent(
                                StatsEvent(
                                    StatsEventType.ArticleDeleteBookmark,
                                    issueId,
                                    articleId = articleId
                                )
                            )
                        }
                    }
                    // The local change time is written once per successful delete, after all flags
                    // are cleared, even when the emitted map is empty.
                    val time = ZonedDateTime.now()
                    preferencesHelper.setBookmarksLocalChangeTime(dateUtil.formatTimeStamp(time))
                }
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<HashMap<String, List<String>>> {
                    // doOnSuccess sits before observeOn, so the database updates and stats logging
                    // run on an io thread, and only this consumer runs on the main thread.
                    override fun accept(deletedBookmarkIdsByIssues: HashMap<String, List<String>>) {
                        Timber.d("deleteBookmarks COMPLETED. IDs: %s", deletedBookmarkIdsByIssues)
                        if (isViewAttached) {
                            view?.hideLoading()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        Timber.logError(
                            throwable,
                            "deleteBookmarks error: %s",
                            throwable.message ?: ""
                        )
                        // A failure anywhere in the chain, including inside doOnSuccess, ends up
                        // here, so the loading indicator is hidden on the error path too.
                        view?.hideLoading()
                    }
                })

        deleteBookmarksSubscription?.let { subscriptions?.add(it) }
    }


    // This suspend function calls dataManager.getIssue in the caller's context and switches to
    // Main only for view calls. The bookmark is passed through unchanged to onIssueLoaded, and
    // both result branches hide the loading indicator.
    suspend fun getIssueFromBackendById(issueId: String, bookmark: Bookmark) {
        checkViewAttached()
        withContext(Dispatchers.Main) { view?.showLoading() }
        when (val response = dataManager.getIssue(issueId)) {
            is NetworkResult.Success -> {
                    val issueResponse = response.data
                    Timber.d("getIssueFromBackendById: $issueResponse")

                    withContext(Dispatchers.Main) {
                        view?.onIssueLoaded(issueResponse, bookmark)
                        view?.hideLoading()
                    }
            }
            is NetworkResult.Error -> {
                val throwable = response.error
                withContext(Dispatchers.Main) {
                    Timber.logError(
                        throwable,
                        "Error while getIssueFromBackendById"
                    )
                    view?.hideLoading()
                }
            }
        }
    }


    // When isRefresh is false, loading is shown up front and hidden at the end. When it is true,
    // nothing is shown up front, and showLoading2 is called at the end on both success and error.
    fun loadLocalBookmarks(isRefresh: Boolean) {
        Timber.d("loadLocalBookmarks")
        checkViewAttached()

        DisposableUtils.dispose(localBookmarksSubscription)
        if (!isRefresh) {
            view?.showLoading()
        }

        localBookmarksSubscription = dataManager.getBookmarks()
            .doOnSuccess { bookmarkList ->
                for (bookmark in bookmarkList) {
                    // The readable flag is set on each bookmark from the local issue database
                    // before sorting, so both the comparator and the view see the updated value.
                    bookmark.readable = issueModelDatabaseHelper.isIssueReadable(bookmark.issueId)
                }

                try {
                    Timber.d("LorsaNix -> Bookmarks sorting")
                    // The sort works in place on the emitted list. Any exception is only logged,
                    // so the list then goes to the view in whatever order it was in.
                    Collections.sort(bookmarkList, BookmarkComparator(dateUtil))
                } catch (e: Exception) {
                    Timber.w("LorsaNix -> Exception while sorting bookmarkList: " + e.message)
                }
            }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<List<Bookmark>> {
                override fun accept(bookmarkList: List<Bookmark>) {
                    // Bookmarks are shown only while a view is attached, but the loading call
                    // below runs either way.
                    if (isViewAttached) {
                        Timber.d("loadLocalBookmarks bookmarkList=%s", bookmarkList)
                        view?.showBookmarks(bookmarkList)
                    }

                    if (isRefresh) {
                        view?.showLoading2()
                    } else {
                        view?.hideLoading()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    Timber.logError(
                        throwable,
                        "loadLocalBookmarks error: %s",
                        throwable.message ?: ""
                    )

                    // The error path ends the same way as success, so the loading state is always
                    // resolved for both refresh and first load.
                    if (isRefresh) {
                        view?.showLoading2()
                    } else {
                        view?.hideLoading()
                    }
                }
            })

        // Because the previous load was disposed at the start, a newer call replaces an older one
        // still running.
        localBookmarksSubscription?.let { subscriptions?.add(it) }
    }

}
