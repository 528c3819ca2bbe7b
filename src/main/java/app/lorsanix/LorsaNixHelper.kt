/*
 * Keeps the bookmarks in the local database in step with a server-side bookmark list whose id and
 * last server change time are kept in preferences. startLorsaNix is the entry point: it either
 * uploads the stored bookmarks at once or first asks the server for its change time and uploads
 * only when that time is newer than the saved one. An upload replaces the local bookmarks with the
 * list the server returns, saves the returned change time and hands the sorted bookmarks to the
 * registered SyncCallback. A 404 response clears the saved list id and change time, registers
 * again for the subscription number and resumes the step that failed.
 */
package app.lorsanix

import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.util.BookmarkComparator
import app.util.DateUtil
import at.apa.pdfwlclient.data.model.Bookmark
import at.apa.pdfwlclient.data.model.api.BookmarkItem
import at.apa.pdfwlclient.data.model.api.BookmarkList
import at.apa.pdfwlclient.data.model.api.BookmarkListChangeTimeResponse
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.RetrofitException
import java.time.ZonedDateTime
import java.time.chrono.ChronoZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds no bookmark data itself; the shared state is the preferences (list id, server and local
 * change times) plus the two fields below.
 */
class LorsaNixHelper constructor(
    private val dataManager: DataManager,
    private val preferencesHelper: PreferencesHelper,
    private val dateUtil: DateUtil
) {

    /**
     * Optional listener; while it is null every notification is skipped and a sync still runs to
     * the end.
     */
    private var callback: SyncCallback? = null
    /**
     * Set by startLorsaNix to refuse a second run while one is going. Most exit branches clear it,
     * and getBookmarksChangeTime clears it too when called directly, so that method can end a run
     * it did not start.
     */
    private var syncing = false

    /**
     * Only onSyncError, onBookmarksSynced and onSyncNotStarted are called from this class; the
     * other three have empty defaults.
     */
    interface SyncCallback {
        fun onSyncError()
        fun onBookmarksSynced(bookmarkList: List<Bookmark>)
        fun onSyncNotStarted()
        fun onLoadFinished() {}
        fun onSyncFinished(bookmarkList: List<Bookmark>) {}
        fun onSyncFailed() {}
    }

    /**
     * Turns server items into local bookmarks: the ISO 8601 issue date is converted by DateUtil,
     * the numeric ids become strings, and a null date or pageId stays null.
     */
    private fun toBookmarks(bookmarkItems: List<BookmarkItem>): List<Bookmark> {
        val items = bookmarkItems.map {
            Bookmark(serverId = it.id,
                issueDate = it.issueDate?.let { it1 -> dateUtil.convertIso8601ToMpsDate(it1) },
                chapterTitle = it.issueRessort,
                addonLinkCount = it.linkCount,
                addonSlideshowCount = it.slideshowCount,
                addonVideoCount = it.videoCount,
                issueTitle = it.issueTitle,
                issueId = it.issueId.toString(),
                pageId = it.pageId?.toString(),
                newsItemId = it.newsItemId.toString(),
                newsItemName = it.newsItemTitle,
                newsItemLead = it.newsItemLead)
        }
        return items
    }

    /**
     * Reverse of toBookmarks. An empty pageId string becomes null before toInt, so "" is sent as
     * no page, while a non-numeric id makes toInt throw NumberFormatException.
     */
    private fun toBookmarkItems(bookmarks: List<Bookmark>): List<BookmarkItem> {
        val items = bookmarks.map {
            val issueId = it.issueId?.toInt()
            val pageId = it.pageId?.ifEmpty { null }?.toInt()
            BookmarkItem(id = it.serverId,
                issueRessort = it.chapterTitle,
                issueDate = it.issueDate?.let { it1 -> dateUtil.formatMpsDefaultDateToDisplay(it1) },
                linkCount = it.addonLinkCount,
                slideshowCount = it.addonSlideshowCount,
                videoCount = it.addonVideoCount,
                issueTitle = it.issueTitle,
                issueId = issueId,
                pageId = pageId,
                newsItemId = it.newsItemId.toInt(),
                newsItemTitle = it.newsItemName,
                newsItemLead = it.newsItemLead)
        }
        return items
    }

    /**
     * The guard is checked again here because this method is also reached from the re-registration
     * callbacks, not only from startLorsaNix.
     */
    private suspend fun getBookmarksFromDatabaseAndStartSync2() {
        Timber.d("LorsaNix -> getBookmarksFromDatabaseAndStartSync")
        if (!isBookmarkFeatureEnabled() || isBookmarkListIdEmpty()) {
            syncing = false
            return
        }

        val bookmarks: List<Bookmark> = dataManager.ktxDatabaseHelper.getBookmarks().filterNotNull()

        Timber.d("LorsaNix -> getBookmarksFromDatabaseAndStartSync list size=${bookmarks.size}")

        val bookmarkItems: List<BookmarkItem> = toBookmarkItems(bookmarks)
        // without a saved server change time the oldest possible one is sent
        var serverChangeTime: String = preferencesHelper.bookmarksServerChangeTime.ifEmpty { "2000-01-01T00:00:00.000+0200" }
        // The whole local list is sent together with the last known server change time.
        val bookmarkList = BookmarkList(preferencesHelper.bookmarksListId, serverChangeTime, bookmarkItems = bookmarkItems)
        syncBookmarkListWithServer(bookmarkList)
    }

    /**
     * A null or empty server change time ends the run without any callback.
     */
    private suspend fun handleBookmarksChangeTime(response: BookmarkListChangeTimeResponse) {
        Timber.d("LorsaNix -> getBookmarksChangeTime: $response")
        if (response.changeTime.isNullOrEmpty()) {
            syncing = false
            return
        }

        // With no saved server time there is nothing to compare, so the upload starts at once.
        if (preferencesHelper.bookmarksServerChangeTime.isEmpty()) {
            Timber.d("LorsaNix -> getBookmarksServerChangeTime().equals('') --> getBookmarksFromDatabaseAndStartSync()")
            getBookmarksFromDatabaseAndStartSync2()
        } else {
            val savedServerChangeTime = dateUtil.parseTimeStamp(preferencesHelper.bookmarksServerChangeTime)
            val resultServerChangeTime: ZonedDateTime = dateUtil.parseTimeStamp(response.changeTime)
            Timber.d("LorsaNix -> savedServerChangeTime=$savedServerChangeTime, resultServerChangeTime=$resultServerChangeTime")
            // Only a strictly newer server time leads to an upload; for example, a saved time of
            // 10:00 and a server time of 10:00 give onSyncNotStarted.
            if (resultServerChangeTime.isAfter(savedServerChangeTime)) {
                getBookmarksFromDatabaseAndStartSync2()
            } else {
                Timber.d("LorsaNix -> no sync started (after comparing getChangeTime)")
                callback?.onSyncNotStarted()
                syncing = false
            }
        }

    }

    /**
     * Reads the user's sync switch; false only adds a log line.
     */
    private fun isBookmarkFeatureEnabled(): Boolean {
        return if (preferencesHelper.isBookmarksSyncEnabledByUser) {
            true
        } else {
            Timber.d("LorsaNix -> Bookmark-Feature not enabled: preferencesHelper.isBookmarksEnabledByUser()=${preferencesHelper.isBookmarksSyncEnabledByUser}")
            false
        }
    }

    /**
     * An empty list id means this device has no server bookmark list yet.
     */
    private fun isBookmarkListIdEmpty(): Boolean {
        val bookmarksListId = preferencesHelper.bookmarksListId
        if (bookmarksListId.isEmpty()) {
            Timber.d("LorsaNix -> BookmarksListId is empty!")
            return true
        }

        return false
    }

    /**
     * Calls deleteBookmarkForNewsItem with the news item id of each stored bookmark, one database
     * call per bookmark.
     */
    private suspend fun removeServerIdsFromBookmarks() {
        val bookmarks = dataManager.ktxDatabaseHelper.getBookmarks().filterNotNull()

        for (bookmark in bookmarks) {
            dataManager.ktxDatabaseHelper.deleteBookmarkForNewsItem(bookmark.getNewsItemId())
        }

        Timber.d("LorsaNix -> removeServerIdsFromBookmarks onSuccess")
    }

    /**
     * Sends the list and, on success, makes the server's answer the new local state.
     */
    private suspend fun syncBookmarkListWithServer(bookmarkList: BookmarkList) {
        Timber.d("LorsaNix -> syncBookmarkListWithServer")
        if (!isBookmarkFeatureEnabled() || isBookmarkListIdEmpty()) {
            syncing = false
            return
        }
        when (val result = dataManager.syncBookmarkList(bookmarkList)) {
            is NetworkResult.Success -> {
                val resultBookmarkList = result.data

                Timber.d("LorsaNix -> syncBookmarkListWithServer: $resultBookmarkList")
                // The local table is cleared before the returned items are stored, so the server's
                // list becomes the full local set.
                dataManager.ktxDatabaseHelper.clearBookmarks()
                // A null change time is stored as empty, so the next startLorsaNix uploads
                // directly instead of asking for the change time first.
                preferencesHelper.bookmarksServerChangeTime = resultBookmarkList.changeTime ?: ""

                var bookmarks: List<Bookmark> = emptyList()
                resultBookmarkList.bookmarkItems?.let { items ->
                    for (item in items) {
                        // Each returned news item is removed with the false flag before it is
                        // saved.
                        dataManager.removeBookmark(item.newsItemId.toString(), false)
                    }
                    // With no returned items, bookmarks stays empty and the callback gets an empty
                    // list.
                    bookmarks = toBookmarks(items).toMutableList()
                    for (item in bookmarks) {
                        dataManager.saveBookmark(item, false)
                        // Readable hinzufügen
                        item.readable = dataManager.issueModelDatabaseHelper.isIssueReadable(item.issueId)
                    }
                }

                // Sorted with BookmarkComparator only for the callback; the order of database
                // writes is the server's order.
                val uiBookmarks = bookmarks.sortedWith(BookmarkComparator(dateUtil))
                callback?.onBookmarksSynced(uiBookmarks)

                syncing = false
            }
            is NetworkResult.Error -> {
                val error = result.error
                Timber.e(error, "LorsaNix -> syncBookmarkListWithServer error: ${error.message}")
                // A status code exists only for a RetrofitException that carries a response; any
                // other error yields null and goes to onSyncError.
                val statusCode = (error as? RetrofitException)?.response?.code()
                // A 404 drops the saved ids, which also meets the empty-list-id condition of
                // registerBookmarkDevice, then uploads again once a new list id is stored.
                if (statusCode == 404) {
                    deleteAllSyncIdsFromDevice()
                    val user = preferencesHelper.aboNumber
                    registerBookmarkDevice(user) { newBookmarkList ->
                        Timber.d("LorsaNix -> Re-register successful: $newBookmarkList")
                        getBookmarksFromDatabaseAndStartSync2()
                    }
                } else {
                    syncing = false
                    callback?.onSyncError()
                }
            }
        }
    }

    /**
     * Both preference values are cleared before this returns, while the bookmark removal runs
     * later on an IO coroutine that nobody waits for.
     */
    fun deleteAllSyncIdsFromDevice() {
        preferencesHelper.bookmarksListId = ""
        preferencesHelper.bookmarksServerChangeTime = ""

        // A new scope is created on each call, so the launched job is not tied to the caller's
        // lifetime or cancellation.
        CoroutineScope(Dispatchers.IO).launch {
            removeServerIdsFromBookmarks()
        }
    }

    /**
     * Asks the server for the list's change time and decides through handleBookmarksChangeTime
     * whether to upload.
     */
    suspend fun getBookmarksChangeTime() {
        Timber.d("LorsaNix -> getBookmarksChangeTime")
        if (!isBookmarkFeatureEnabled() || isBookmarkListIdEmpty()) {
            syncing = false
            return
        }

        when (val result = dataManager.getBookmarkListChangeTime(preferencesHelper.bookmarksListId.toString())) {
            is NetworkResult.Success -> {
                val response = result.data
                handleBookmarksChangeTime(response)

            }

            is NetworkResult.Error -> {
                val error = result.error
                Timber.e(error, "LorsaNix -> getBookmarksChangeTime error: ${error.message}")
                val statusCode = (error as? RetrofitException)?.response?.code()
                if (statusCode == 404) {
                    deleteAllSyncIdsFromDevice()
                    val user = preferencesHelper.aboNumber
                    registerBookmarkDevice(user) { newBookmarkList ->
                        Timber.d("LorsaNix -> Re-register successful: $newBookmarkList")
                        // After registering again, the new list's change time is fed into the
                        // normal check; because the saved time was just cleared, a non-empty value
                        // leads straight to an upload.
                        handleBookmarksChangeTime(BookmarkListChangeTimeResponse(newBookmarkList.changeTime))
                    }
                } else {
                    syncing = false
                    callback?.onSyncError()
                }
            }
        }
    }

    /**
     * Runs only when sync is enabled and no list id is saved; this early return leaves the syncing
     * flag as it is.
     */
    suspend fun registerBookmarkDevice(username: String, doAfterRegister: suspend (BookmarkList) -> Unit) {
        if (!isBookmarkFeatureEnabled() || !isBookmarkListIdEmpty()) {
            return
        }
        when (val result = dataManager.getBookmarkList(username)) {
            is NetworkResult.Success -> {
                val bookmarkList = result.data

                Timber.d("LorsaNix -> registerBookmarkDevice onSuccess: $bookmarkList")

                // A null or empty id ends the run without a callback; otherwise the id is stored
                // before doAfterRegister runs, because that callback reads it from preferences.
                if (bookmarkList?.id != null && bookmarkList.id.length > 0) {
                    preferencesHelper.bookmarksListId = bookmarkList.id

                    doAfterRegister(bookmarkList)
                } else {
                    syncing = false
                }
            }

            is NetworkResult.Error -> {
                val error = result.error
                // A failed registration only logs and clears the flag; the callback is not told.
                syncing = false
                Timber.e(error, "LorsaNix -> registerBookmarkDevice error: ${error.message}")
            }
        }
    }

    /**
     * Passing null detaches the listener.
     */
    fun setSyncCallback(lorsaNixCallback: SyncCallback?) {
        callback = lorsaNixCallback
    }

    /**
     * Chooses between uploading at once and asking the server first, from the saved server and
     * local change times.
     */
    suspend fun startLorsaNix() {
        if (syncing) {
            Timber.w("LorsaNix -> Sync aborted... already syncing...")
            return
        }
        Timber.d("LorsaNix -> startLorsaNix")

        syncing = true

        if (!isBookmarkFeatureEnabled() || isBookmarkListIdEmpty()) {
            syncing = false
            return
        }
        var resultStartSyncDirectly = false
        // No saved server change time means an upload straight away.
        if (preferencesHelper.bookmarksServerChangeTime.isEmpty()) {
            resultStartSyncDirectly = true
            Timber.d("LorsaNix -> getBookmarksServerChangeTime isEmpty --> startSyncDirectly")
        } else {
            // comparing localChangeTime with preferencesHelper.bookmarksServerChangeTime
            if (preferencesHelper.bookmarksServerChangeTime.length > 0 && preferencesHelper.bookmarksLocalChangeTime.length > 0) {
                // Example: local 12:05 and saved server 12:00 gives a direct upload; local 12:00
                // or earlier, or an empty local time, leaves resultStartSyncDirectly false and
                // asks the server first.
                val localChangeTime: ChronoZonedDateTime<*> = dateUtil.parseTimeStamp(preferencesHelper.bookmarksLocalChangeTime)
                val savedServerChangeTime: ZonedDateTime = dateUtil.parseTimeStamp(preferencesHelper.bookmarksServerChangeTime)
                Timber.d("LorsaNix -> localChangeTime=$localChangeTime, savedServerChangeTime=$savedServerChangeTime")
                resultStartSyncDirectly = localChangeTime.isAfter(savedServerChangeTime)
                if (resultStartSyncDirectly) {
                    Timber.d("LorsaNix -> localChangeTime is newer than serverChangeTime --> startSyncDirectly")
                } else {
                    Timber.d("LorsaNix -> localChangeTime is older than serverChangeTime) --> do not startSyncDirectly")
                }
            }
        }

        if (resultStartSyncDirectly) {
            getBookmarksFromDatabaseAndStartSync2()
        } else {
            getBookmarksChangeTime()
        }
    }

    /**
     * Renames the server list with userName and, only on success, clears the local list id, change
     * time and bookmarks; a failure is only logged.
     */
    suspend fun unRegisterBookmarkDevice(userName: String) {
        if (isBookmarkListIdEmpty()) {
            return
        }
        when (val result = dataManager.renameBookmarkList(preferencesHelper.bookmarksListId.toString(), userName)) {
            is NetworkResult.Success -> {
                result.data

                Timber.d("LorsaNix -> unRegisterBookmarkList onSuccess")
                deleteAllSyncIdsFromDevice()
            }
            is NetworkResult.Error -> {
                val error = result.error
                Timber.e(error, "LorsaNix -> unRegisterBookmarkDevice error: ${error.message}")
            }
        }
    }
}
