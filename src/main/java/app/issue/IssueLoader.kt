/*
 * Queues downloadable items grouped by issue id, fetches each one as a zip over HTTP, unzips it
 * into the issue folder, parses it, and tracks each group's progress until the group is finished.
 * Pending items sit in a shared list guarded by `lock`: the lowest `order` chooses which group
 * goes next, and the lowest `priority` chooses the item within that group. start() runs
 * processQueue(), and processNextItem subscribes a single Rx download at a time, doing the work on
 * the IO scheduler and the callbacks on the main thread. Each success feeds onItemDownloaded and
 * then processQueue again, which forms the loop. Failures go through handleProcessingError, which
 * may pause the group, retry once, re-resolve an expired URL or stop the loop, while
 * stoppedGroupIds keeps a download that finishes after its group was paused or removed from being
 * parsed or reported.
 */
package app.issue

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.work.WorkManager
import at.apa.pdfwlclient.apacontentloader.models.ContentLoaderResponseException
import at.apa.pdfwlclient.apacontentloader.models.ContentLoaderZipException
import at.apa.pdfwlclient.data.model.api.IssueDetailsResponseWrapper
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.download_wrapper.DownloadFailedException
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.rxbus.RxCloseIssueBus
import app.rxbus.RxDownloadFailedBus
import app.rxbus.RxIssueClearBus
import app.rxbus.RxIssueFullyDownloadedBus
import app.rxbus.RxSelectedIssueBus
import app.util.DisposableUtils
import app.util.IssueFiles
import app.util.LoadStage
import app.util.MeasurementTracker
import app.util.unzip
import app.model.ContentGroupWithItems
import app.download.IssueDownloadInfo
import app.model.DownloadedItem
import app.model.LoadableItem
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import app.network.HttpClientHolder
import java.io.File
import java.io.FileNotFoundException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipException
import timber.log.Timber

class IssueLoader(
    private val context: Context,
    private val dataManager: DataManager,
    private val preferencesHelper: PreferencesHelper,
    private val okHttpDownloader: HttpClientHolder,
    private val fileUtil: IssueFiles,
    private val issueParser: IssueContentParser,
    private val loginHelper: LoginHelper,
    private val statsManager: StatsManager,
    private val mainProgressManager: DashboardPresenter,
    private val rxCloseIssueBus: RxCloseIssueBus,
    private val rxPDFDownloadFailedBus: RxDownloadFailedBus,
    private val rxIssueDownloadFailedBus: RxIssueClearBus,
    private val rxIssueFullyDownloadedBus: RxIssueFullyDownloadedBus,
    private val rxIssueLoaderServiceBus: RxSelectedIssueBus,
) {
    /**
     * Retries used after generic failures; retryOrCancel allows one retry and resets this to 0
     * only when the limit is hit.
     */
    private var retryCount = 0
    /**
     * True while the download loop is active; start() only begins processing when this is false,
     * and handleProcessingError clears it before deciding whether to continue.
     */
    private var isRunning = false
    /**
     * Guards `items` and the priority fields of its entries; nested synchronized calls below
     * re-enter it, which JVM monitors allow.
     */
    private val lock = Any()
    /**
     * Pending items; an item leaves only through removeItem after success or through group
     * removal, so a failed item stays queued for the next run.
     */
    private val items = mutableListOf<LoadableItem>()
    /**
     * Concurrent set because downloadFileAndUnzip reads it on the IO thread while pause and remove
     * calls change it elsewhere.
     */
    private val stoppedGroupIds = ConcurrentHashMap.newKeySet<String>()
    /**
     * Item whose download subscription is active; setPauseForGroup compares against it to cancel a
     * running download.
     */
    private var currentItem: LoadableItem? = null
    private var subscription: Disposable? = null
    /**
     * Dispatcher used for the issue-details request in onInvalidUrl.
     */
    private var dispatcher: CoroutineDispatcher = Dispatchers.IO


    /**
     * Largest within-group priority, or 0 for a group with no queued items; addItem adds 1, so
     * with priorities 1, 2, 3 a new item gets 4, and the first item of a new group gets 1.
     */
    private fun getMaxPriorityOfGroup(groupId: String): Int = synchronized(lock) {
        getItemsForGroup(groupId).maxByOrNull { it.priority }?.priority ?: 0
    }

    /**
     * Routes a download failure by exception type. Any branch that does not call processQueue
     * leaves the loop stopped until start() is called again, and the failed item stays in `items`.
     */
    private fun handleProcessingError(e: Throwable) {
        Timber.d("download -> IssueLoader -> handleProcessingItemError")
        isRunning = false
        when (e) {
            is ContentLoaderZipException -> {
                Timber.e(e, "download -> IssueLoader -> processItemsAsync: cant unzip: " + e.message)
                // An unzip failure pauses the whole group, so getUnfinishedItems skips it, and
                // then restarts the loop so other groups continue.
                val issueId = e.loadableItem.groupId
                if (issueId != null) {
                    pauseOrResumeGroup(issueId, true)
                }
                isRunning = true
                processQueue()
            }
            is FileNotFoundException -> {
                Timber.e(
                    e,
                    "download -> IssueLoader -> processItemsAsync: FileNotFoundException: " + e.message
                )
                // Loop stays stopped; only the current item reference is cleared.
                currentItem = null
            }
            is ContentLoaderResponseException -> {
                Timber.e(
                    e,
                    "download -> IssueLoader -> processItemsAsync: ContentLoaderResponseException: " + e.message
                )
                // A failed "issue" item is reported on the selected-issue bus; any other item type
                // is only handled for HTTP 410.
                when (e.loadableItem.itemType) {
                    "issue" -> {
                        val issueId = e.loadableItem.groupId
                        if (issueId != null) {
                            rxIssueLoaderServiceBus.send(
                                IssueLoaderManager.createEvent(
                                    issueId
                                )
                            )
                            currentItem = null

                            // 404 on the issue item tells the progress manager the group does not
                            // exist.
                            if (e.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                mainProgressManager.onGroupNotFound(issueId)
                            }
                            // For background downloads, the background worker jobs are cancelled
                            // as well.
                            if (e.loadableItem.isBackground) {
                                WorkManager.getInstance(context)
                                    .cancelAllWorkByTag("BackgroundPushWorker")
                            }
                        }
                    }
                    else -> {
                        // 410 means the item URL expired, so onInvalidUrl re-resolves the whole
                        // issue; other status codes leave the loop stopped.
                        if (e.statusCode == HttpURLConnection.HTTP_GONE) {
                            onInvalidUrl(e.loadableItem)
                        }
                    }
                }
            }
            is InterruptedIOException -> {
                Timber.e(
                    e,
                    "download -> IssueLoader -> processItemsAsync: InterruptedIOException: " + e.message
                )
                currentItem = null
            }
            is DownloadFailedException -> {
                Timber.e(
                    e,
                    "download -> IssueLoader -> processItemsAsync: DownloadFailedException: " + e.message
                )
                retryOrCancel()
            }
            else -> {
                Timber.e(e, "download -> IssueLoader -> processItemsAsync: Exception: " + e.message)
                retryOrCancel()
            }
        }
    }

    /**
     * Re-resolves an issue whose item URL answered 410. It closes the issue on screen, fetches the
     * issue details off the main thread, and then, if authorized, drops the whole group and
     * re-queues it from the fresh details as a new group, which gets new priorities, is moved to
     * the front and is saved. After that it restarts the loop. An unauthorized result or an error
     * aborts the group; other result types do nothing.
     */
    private fun onInvalidUrl(item: LoadableItem) {
        Timber.w("download -> IssueLoader -> onInvalidUrl for ${item.name}")
        val issueId = item.groupId

        if (issueId != null) {
            rxCloseIssueBus.send(issueId)

            // Launched on Main so the queue changes and processQueue run on the same thread as the
            // Rx callbacks.
            CoroutineScope(Dispatchers.Main).launch {
                val issueDetailsResult =
                    withContext(dispatcher) { dataManager.getIssueDetails(issueId, loginHelper) }

                if (issueDetailsResult is NetworkResult.Success) {
                    val issueDetailsResponseWrapper =
                        issueDetailsResult.data as IssueDetailsResponseWrapper
                    if (issueDetailsResponseWrapper.isAuthorized()) {
                        Timber.w("download -> IssueLoader -> onInvalidUrl: issueDetailsResponseWrapper=$issueDetailsResponseWrapper")

                        removeItemsFromContentLoader(issueId)
                        addContentGroupToItemsQueue(
                            dataManager.buildIssueDownloadInfo(
                                issueDetailsResponseWrapper,
                                item.isBackground
                            ), false
                        )
                        mainProgressManager.publishProgress()
                        isRunning = true
                        processQueue()

                        // When the details now point to a different issue id, the old issue is
                        // deleted because the re-queued group is stored under the new id.
                        if (issueDetailsResponseWrapper.issue.issueId != issueId) {
                            dataManager.triggerIssueDelete(
                                listOf(issueId),
                                3
                            )
                        }

                    } else {
                        Timber.w("download -> IssueLoader -> onInvalidUrl: issueDetails not Authorized, remove download $issueId")
                        abortGroupDownload(issueId, item.isBackground)
                    }
                }

                if (issueDetailsResult is NetworkResult.Error) {
                    val e = (issueDetailsResult).error
                    Timber.e(e, "download -> IssueLoader -> onInvalidUrl error: " + e.message)
                    abortGroupDownload(issueId, item.isBackground)
                }
            }
        }
    }

    /**
     * Handles one successful item. It stores the item's bytes in the database, removes the item
     * from the queue and counts it in the group's progress. When the group finishes, it ends the
     * measurement, logs a foreground or background stats event, drops the group from progress,
     * marks the issue downloaded, deletes the stored content group and broadcasts the issue id. An
     * item with a null groupId is ignored here.
     */
    private fun onItemDownloaded(item: DownloadedItem) {
        Timber.d("download -> IssueLoader -> ${item.loadableItem.name}: onItemDownloaded")
        val groupId = item.loadableItem.groupId

        if (groupId != null) {

            dataManager.databaseHelper.setDownloadedBytes(
                groupId,
                item.loadableItem.itemId,
                item.bytes
            )
            removeItem(groupId, item.loadableItem.itemId)
            mainProgressManager.getGroup(groupId)?.let { contentProgress ->
                contentProgress.incrementCount()

                // When every item is counted but the byte tally falls short, for example 10/10
                // items and 980/1000 bytes, the bytes snap to 1000 so progress shows 100%.
                if (contentProgress.downloadedCount == contentProgress.totalCount && contentProgress.totalBytes > contentProgress.downloadedBytes) {
                    Timber.d("download -> IssueLoader -> ${item.loadableItem.name}: setProgress - Issue-Download is finished: bytes=${contentProgress.downloadedBytes}/${contentProgress.totalBytes}, count=${contentProgress.downloadedCount}/${contentProgress.totalFiles}")
                    Timber.d("download -> IssueLoader -> ${item.loadableItem.name}: setProgress to 100.00")
                    contentProgress.downloadedBytes = contentProgress.totalBytes
                    mainProgressManager.publishProgress()
                } else {
                    Timber.d("download -> IssueLoader -> ${item.loadableItem.name}: overallProgress: bytes=${contentProgress.downloadedBytes}/${contentProgress.totalBytes}, count=${contentProgress.downloadedCount}/${contentProgress.totalFiles}")
                }
                if (contentProgress.isFinished) {
                    Timber.d("download -> IssueLoader -> ${item.loadableItem.name}: Issue-Download is finished")

                    MeasurementTracker.stop(contentProgress.issueId)
                    if (!item.loadableItem.isBackground) {
                        statsManager.logEvent(
                            StatsEvent(
                                StatsEventType.IssueDownloadEnds,
                                groupId
                            )
                        )
                    } else {
                        statsManager.logEvent(
                            StatsEvent(
                                StatsEventType.IssueBackgroundDownloadEnds,
                                groupId
                            )
                        )
                    }
                    mainProgressManager.removeGroup(groupId)
                    dataManager.issueModelDatabaseHelper.setIssueDownloaded(groupId, true)
                    // With the stored group gone, resetDataFromDb will not re-queue this issue.
                    dataManager.databaseHelper.deleteContentGroup(contentProgress.issueId)
                    rxIssueFullyDownloadedBus.send(contentProgress.issueId)

                    preferencesHelper.incrementRatingDialogDownloadedIssuesCount()
                }
            }
        }
    }

    /**
     * Paused items do not count, so a queue holding only paused groups stops the loop. This does
     * not check isRunning; callers set it to true before calling.
     */
    @VisibleForTesting
    fun processQueue() {
        if (getUnfinishedItems().isNotEmpty()) {
            processNextItem()
        } else {
            Timber.d("download -> IssueLoader -> Nothing to proceed - isRunning = false")
            isRunning = false // No items left to process
        }
    }

    /**
     * Starts the download of the best pending item. Any earlier subscription is disposed first, so
     * at most one download runs at a time.
     */
    private fun processNextItem() {
        Timber.d("download -> IssueLoader -> processItemWithHighestPriority")
        val item = pickItemWithHighestPriority()
        if (item != null) {
            // Set the current item
            currentItem = item

            // Dispose of any previous subscription
            DisposableUtils.disposeSubscription(subscription)

            // Create a new observable for processing the item
            subscription = createDownloadObservable(item)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableObserver<DownloadedItem>() {
                    // If the group was stopped mid-download, the emitter completes without onNext,
                    // so the loop does not advance from here in that case.
                    override fun onNext(downloadedItem: DownloadedItem) {
                        // Reset current item
                        setCurrentItem(null)
                        onItemDownloaded(downloadedItem)
                        // Process the next item
                        processQueue()
                    }

                    // After the error is handled, the group id is broadcast as failed, whatever
                    // branch was taken.
                    override fun onError(e: Throwable) {
                        handleProcessingError(e)
                        val groupId = item.groupId
                        if (groupId != null) {
                            rxIssueDownloadFailedBus.send(groupId)
                        }
                    }

                    // Nothing to do: the loop continues from onNext.
                    override fun onComplete() {
                    }
                })
        }
    }

    /**
     * Returns a new list, but the item objects are shared, so callers that change order, priority
     * or isPaused change the queued items themselves.
     */
    private fun getItemsForGroup(groupId: String): MutableList<LoadableItem> = synchronized(lock) {
        items.filter { it.groupId == groupId }.toMutableList()
    }

    private fun removeItemsForGroup(groupId: String) {
        synchronized(lock) {
            items.removeAll { it.groupId == groupId }
        }
    }

    private fun removeGroupFromStoppedList(groupId: String) {
        if (stoppedGroupIds.contains(groupId)) {
            Timber.d("download -> IssueLoader -> removeGroupIdFromStoppedDownloadList: $groupId")

            stoppedGroupIds.remove(groupId)
        }
    }

    private fun removeItem(groupId: String, itemId: String) {
        synchronized(lock) {
            items.removeAll { it.groupId == groupId && it.itemId == itemId }
        }
    }

    /**
     * Matches on both group and item id, because item ids are only unique within a group.
     */
    private fun findItem(groupId: String, itemId: String): LoadableItem? = synchronized(lock) {
        items.find { it.groupId == groupId && it.itemId == itemId }
    }

    /**
     * Drops the group from the queue and progress, clears the current item and deletes the issue.
     * The loop is not restarted here.
     */
    private fun abortGroupDownload(
        groupId: String,
        isBackgroundDownload: Boolean
    ) {
        removeItemsFromContentLoader(groupId)
        currentItem = null

        dataManager.triggerIssueDelete(
            listOf(groupId),
            3
        )

        if (isBackgroundDownload) {
            WorkManager.getInstance(context).cancelAllWorkByTag("BackgroundPushWorker")
        }
    }

    /**
     * Items not paused; processQueue and pickItemWithHighestPriority use only these to decide
     * whether there is work.
     */
    private fun getUnfinishedItems(): List<LoadableItem> =
        synchronized(lock) { items.filter { !it.isPaused } }

    fun isRunning() = isRunning

    /**
     * A new item inherits the order of its group's first queued item, so the group stays together
     * in the sort. An empty group gets one past the largest order, for example orders 0, 2, 5 give
     * 6, so it sorts after every other group.
     */
    private fun getNextPriorityForGroup(groupId: String): Int = synchronized(lock) {
        getItemsForGroup(groupId).firstOrNull()?.order ?: (getGlobalHighestPriority() + 1)
    }

    /**
     * Smallest order in the queue, or 0 when empty; callers subtract 1 to place a group ahead, so
     * orders 3 and 7 put the group at 2.
     */
    private fun getHighestPriority(): Int = synchronized(lock) {
        items.sortedWith(ItemPriorityComparator()).firstOrNull()?.order ?: 0
    }

    /**
     * Unpauses every item of the group and moves it ahead of all others; the returned list lets
     * the caller persist the new order.
     */
    private fun resumeGroupWithPriority(groupId: String): MutableList<LoadableItem> {
        Timber.d("download -> IssueLoader -> resumeGroupWithPriority: $groupId")
        synchronized(lock) {
            val newGlobalHighestPriority = getHighestPriority()
            return getItemsForGroup(groupId).onEach { item ->
                item.order = newGlobalHighestPriority - 1
                item.isPaused = false
            }
        }
    }

    /**
     * Allows one retry for generic failures. On the second failure it broadcasts a download
     * failure and resets the counter, while isRunning stays false as set by handleProcessingError
     * and the items remain queued.
     */
    private fun retryOrCancel() {
        if (retryCount < 1) {
            retryCount++
            Timber.i("download -> IssueLoader -> Retrying after exception... try: $retryCount out of 1")
            isRunning = true
            processQueue()
        } else {
            Timber.i("download -> IssueLoader -> Retry limit reached. Canceling downloads")
            rxPDFDownloadFailedBus.send(true)
            currentItem = null
            retryCount = 0
        }
    }

    /**
     * Marks every item of the group paused. If the active download belongs to the group, its
     * subscription is disposed and the loop stops; nothing restarts it here.
     */
    private fun setPauseForGroup(groupId: String) {
        Timber.d("download -> IssueLoader -> setPauseForGroup: $groupId")
        synchronized(lock) {
            getItemsForGroup(groupId).forEach { item ->
                if (currentItem?.itemId == item.itemId && currentItem?.groupId == item.groupId) {
                    DisposableUtils.disposeSubscription(subscription)
                    currentItem = null
                    isRunning = false
                }
                item.isPaused = true
            }
        }
    }

    private fun unzipFile(zipFile: File, folder: File, item: LoadableItem) {
        Timber.d("download -> IssueLoader -> ${item.name}: Unzipping from: $zipFile")
        unzip(zipFile, folder)
    }
    fun setCurrentItem(item: LoadableItem?) {
        currentItem = item
    }

    /**
     * Deletes asynchronously on IO; the result is only logged, so a failed delete does not affect
     * the item.
     */
    private fun deleteDownloadedZipFile(zipFile: File, loadableItem: LoadableItem) {
        CoroutineScope(Dispatchers.IO).launch {
            val isDeleted = zipFile.delete()
            Timber.d("download -> IssueLoader -> ${loadableItem.name}: Delete finished = $isDeleted - $zipFile")
        }
    }

    private fun addContentGroupToItemsQueue(issueDownloadInfo: IssueDownloadInfo, fromDb: Boolean) =
        addContentGroupToItemsQueue(issueDownloadInfo.toContentGroupWithItems(), fromDb)

    /**
     * Queues a content group. Items with a null contentLength are queued; items with a
     * contentLength are not queued, and their sizes and count become the group's totalSize and
     * itemCount. With fromDb true, stored priorities and order are kept and the group is not saved
     * again. Otherwise new priorities are assigned, the group is moved to the front and is saved.
     * An empty group only has its stored record deleted, and a group with nothing to queue is
     * marked downloaded.
     */
    private fun addContentGroupToItemsQueue(
        contentGroup: ContentGroupWithItems,
        fromDb: Boolean
    ) {
        var totalSize: Long = 0
        var itemCount = 0
        var hasItemsToDownload = false
        var isAnyItemPaused = false
        val issueId = contentGroup.group.issueId
        Timber.d("download -> IssueLoader -> addContentGroupToItemsQueue: Issue: $issueId, fromDb:$fromDb")
        // Clears any earlier stop, so downloads of a re-added group are parsed again.
        removeGroupFromStoppedList(issueId)

        if (contentGroup.items.isEmpty()) {
            dataManager.databaseHelper.deleteContentGroup(issueId)
        } else {
            contentGroup.items.forEach { item ->
                when (item.contentLength) {
                    null -> {
                        if (fromDb) {
                            addAlreadyPrioritisedItem(item)
                        } else {
                            addItem(item)
                        }

                        // One paused item is enough to register the whole group as paused in
                        // progress.
                        isAnyItemPaused = isAnyItemPaused || item.isPaused

                        hasItemsToDownload = true
                    }
                    else -> {
                        totalSize += item.contentLength!!
                        itemCount++
                    }
                }
            }
            if (hasItemsToDownload) {
                if (!fromDb) {
                    // Runs after all items were added, so every new item gets the same order ahead
                    // of the other groups.
                    setHighestPriorityForGroup(issueId)
                    dataManager.databaseHelper.saveContentGroup(contentGroup)
                }
                contentGroup.group.totalSize = totalSize
                contentGroup.group.itemCount = itemCount
                mainProgressManager.addGroup(contentGroup, isAnyItemPaused)
            } else {
                dataManager.issueModelDatabaseHelper.setIssueDownloaded(issueId, true)
                dataManager.databaseHelper.deleteContentGroup(issueId)
            }
        }
    }

    /**
     * Smallest within-group priority, or 0 when the group has no queued items.
     */
    private fun getMinPriorityOfGroup(groupId: String): Int = synchronized(lock) {
        getItemsForGroup(groupId).minByOrNull { it.priority }?.priority ?: 0
    }

    private fun addGroupIdToStoppedList(groupId: String) {
        Timber.d("download -> IssueLoader -> addGroupIdToStoppedDownloadList: $groupId")
        stoppedGroupIds.add(groupId)
    }

    /**
     * Adds a restored item, keeping its stored priority and order; duplicates by group and item
     * id, and items with a null groupId, are skipped.
     */
    private fun addAlreadyPrioritisedItem(item: LoadableItem) {
        Timber.d("download -> IssueLoader -> addAlreadyPrioritisedItem: ${item.name}")
        synchronized(lock) {

            item.groupId?.let { groupId ->
                val foundItem = findItem(groupId, item.itemId)
                if (foundItem == null) {
                    items.add(item)
                }
            }
        }
    }

    /**
     * Adds a new item behind the group's existing ones and in the group's current order slot;
     * duplicates and items with a null groupId are skipped.
     */
    private fun addItem(item: LoadableItem) {
        Timber.d("download -> IssueLoader -> addItem: ${item.name}")
        synchronized(lock) {
            item.groupId?.let { groupId ->
                var foundItem = findItem(groupId, item.itemId)
                if (foundItem == null) {
                    item.priority = getMaxPriorityOfGroup(groupId) + 1
                    item.order = getNextPriorityForGroup(groupId)
                    items.add(item)
                }
            }
        }
    }

    /**
     * Two steps: first the group of the unpaused item with the lowest order, then the lowest
     * priority among all of that group's items; on ties the first in list order wins. Returns null
     * when nothing is unpaused.
     */
    private fun pickItemWithHighestPriority(): LoadableItem? {
        val group = getUnfinishedItems().sortedWith(ItemPriorityComparator()).firstOrNull()
            ?.groupId ?: return null
        return getItemsForGroup(group).minByOrNull { it.priority }
    }

    /**
     * The download work runs once for each subscribe, on the scheduler chosen in processNextItem.
     */
    private fun createDownloadObservable(loadableItem: LoadableItem): Observable<DownloadedItem> {
        return Observable.create { emitter ->
            downloadFileAndUnzip(
                loadableItem,
                this,
                emitter
            )
        }
    }

    /**
     * Largest order in the queue, or 0 when empty, since the comparator sorts ascending and this
     * takes the last entry.
     */
    private fun getGlobalHighestPriority(): Int = synchronized(lock) {
        items.sortedWith(ItemPriorityComparator()).lastOrNull()?.order
            ?: 0
    }

    /**
     * Pausing marks the group stopped, pauses it in progress and the database, pauses its items
     * and cancels its active download. Resuming reverses this, moves the group ahead of all others
     * and stores the new order. Neither path restarts the loop.
     */
    fun pauseOrResumeGroup(groupId: String, pause: Boolean) {
        Timber.d("download -> IssueLoader -> pauseOrResumeItemsForContentGroups: Issue: $groupId, pause:$pause")

        if (pause) {
            addGroupIdToStoppedList(groupId)
            mainProgressManager.pauseGroup(groupId)
        } else {
            removeGroupFromStoppedList(groupId)
            mainProgressManager.resumeGroup(groupId)
        }

        dataManager.databaseHelper.setGroupPaused(groupId, pause)

        if (pause) {
            setPauseForGroup(groupId)
        } else {
            // Every item of the group got the same order, so the first one is enough to store.
            val firstItem = resumeGroupWithPriority(groupId).firstOrNull()
            firstItem?.order?.let { priority ->
                dataManager.databaseHelper.setGroupPriority(groupId, priority)
            }
        }
    }

    /**
     * Removes a group entirely. It is added to the stopped list first, so a download already in
     * flight is not parsed or reported when it ends. The id stays stopped until the group is
     * queued again.
     */
    fun removeItemsFromContentLoader(groupId: String) {
        Timber.d("download -> IssueLoader -> removeItemsFromContentLoader: Issue: $groupId")

        addGroupIdToStoppedList(groupId)

        setPauseForGroup(groupId)
        mainProgressManager.removeGroup(groupId)
        removeItemsForGroup(groupId)

        dataManager.databaseHelper.deleteContentGroup(groupId)

        mainProgressManager.publishProgress()
    }

    /**
     * Rebuilds the queue from stored content groups after startup. Groups whose issue id is
     * missing from downloadedIssueIds are deleted instead. Restored items keep their stored
     * priorities, and the loop is not started here.
     */
    fun resetDataFromDb() {
        Timber.d("download -> IssueLoader -> resetDataFromDb")

        val savedGroups = dataManager.databaseHelper.getContentGroups()

        val downloadedIssueIds =
            dataManager.issueModelDatabaseHelper.downloadedIssueIds

        val downloadableContentGroup: MutableList<ContentGroupWithItems> = mutableListOf()

        savedGroups.forEach { savedGroup ->
            if (downloadedIssueIds.contains(savedGroup.group.issueId)) {
                downloadableContentGroup.add(savedGroup)
            } else {
                Timber.w("download -> IssueLoader -> resetDataFromDb - remove contentGroup, because issue is not in db: ${savedGroup.group.issueId}")
                dataManager.databaseHelper.deleteContentGroup(savedGroup.group.issueId)
            }
        }

        downloadableContentGroup.forEach { downloadableGroup ->
            addContentGroupToItemsQueue(downloadableGroup, true)
        }

        mainProgressManager.publishProgress()
    }

    /**
     * Sets every item of the group to one below the smallest order in the queue, including the
     * group's own. With other groups at 0 and 4 it becomes -1, and a group that is alone at 6
     * becomes 5.
     */
    fun setHighestPriorityForGroup(groupId: String) {
        Timber.d("download -> IssueLoader -> setHighestPriorityForGroup: Issue: $groupId")
        synchronized(lock) {
            val newGlobalHighestPriority = getHighestPriority()

            getItemsForGroup(groupId).forEach { item ->
                item.order = newGlobalHighestPriority - 1
            }
        }
    }

    fun downloadItems(groupId: String, loadableItemIds: List<String>) = setHighestPriorityForItems(groupId, loadableItemIds)

    /**
     * Moves the listed items ahead of the group's others, in list order, without changing the
     * group's place among groups. With a minimum priority of 3 and ids [a, b], a gets 1 and b gets
     * 2. An id not found is skipped but its slot remains, so [a, missing] gives a 1.
     */
    fun setHighestPriorityForItems(groupId: String, loadableItemIds: List<String>) {
        Timber.d("download -> IssueLoader -> setHighestPriorityForItems (Issue:$groupId), items: $loadableItemIds")

        synchronized(lock) {
            val highestItemPriorityOfGroup = getMinPriorityOfGroup(groupId)

            Timber.d("download -> IssueLoader -> setHighestPriorityForItems (Issue:$groupId): highestItemPriorityOfGroup: $highestItemPriorityOfGroup")

            var newPriority = highestItemPriorityOfGroup - loadableItemIds.size
            loadableItemIds.forEach { itemId ->
                val foundItem = findItem(groupId, itemId)
                if (foundItem != null) {
                    Timber.d("download -> IssueLoader -> setHighestPriorityForItems (Issue:$groupId): item ${foundItem.itemId} (${foundItem.itemType}), priority-before: ${foundItem.priority}")
                    foundItem.priority = newPriority
                    Timber.d("download -> IssueLoader -> setHighestPriorityForItems (Issue:$groupId): item ${foundItem.itemId} (${foundItem.itemType}), priority-after: ${foundItem.priority}")
                    newPriority++
                }
            }
        }
    }

    /**
     * Does nothing while the loop is already running.
     */
    fun start() {
        Timber.d("download -> IssueLoader -> start")

        if (!isRunning) {
            isRunning = true
            processQueue()
        }
    }

    /**
     * Cancels the active download; the item stays queued, so a later start() picks it again.
     */
    fun stop() {
        Timber.d("download -> IssueLoader -> stop")
        isRunning = false
        DisposableUtils.disposeSubscription(subscription)
    }

    /**
     * Queues a new group with fresh priorities, moves it to the front and refreshes progress; the
     * loop is not started here.
     */
    fun addItemsToContentLoader(contentGroupWithLoadableItems: ContentGroupWithItems) {
        Timber.d("download -> IssueLoader -> addItemsToContentLoader: Issue: ${contentGroupWithLoadableItems.group.groupId}")
        addContentGroupToItemsQueue(contentGroupWithLoadableItems, false)
        mainProgressManager.publishProgress()
    }

    /**
     * Streams the body to a file in the cache directory, named by a fixed prefix plus the last URL
     * path segment, and reports each chunk's size to the group's progress as it arrives.
     */
    private fun saveZipFile(
        response: Response,
        responseBody: ResponseBody,
        loadableItem: LoadableItem,
        issueId: String
    ): File {
        val fileName =
            "attachment;filename=${
                response.request.url.pathSegments[response.request.url.pathSegments.size - 1]
            }"
        val zipFile = File(fileUtil.getCacheDir(), fileName)

        Timber.d("download -> IssueLoader -> ${loadableItem.name}: Saving zip to: $zipFile")
        val source = responseBody.source()
        zipFile.sink().buffer().use { sink ->
            var bytesRead: Long
            // Reads up to 8192 bytes at a time; emitCompleteSegments writes full segments to the
            // file, so the whole zip is never held in memory.
            while (source.read(sink.buffer, 8192).also { bytesRead = it } != -1L) {
                sink.emitCompleteSegments()
                mainProgressManager.addBytes(issueId, bytesRead)
            }
            sink.writeAll(source)
        }
        return zipFile
    }

    companion object {
        /**
         * Runs on the IO scheduler for one item: it downloads, unzips into the issue folder,
         * deletes the zip and parses the content. It then emits a DownloadedItem and completes. A
         * non-success status becomes ContentLoaderResponseException carrying the status code, and
         * a ZipException becomes ContentLoaderZipException, which are the types
         * handleProcessingError branches on. Measurement splits wrap the download and unzip
         * stages.
         */
        private fun downloadFileAndUnzip(
            loadableItem: LoadableItem,
            id: IssueLoader,
            emitter: ObservableEmitter<DownloadedItem>
        ) {
            // A disposed emitter means the download was cancelled before it started.
            if (emitter.isDisposed) return
            Timber.d("download -> IssueLoader -> ${loadableItem.name}: start  -----------------------------------------------")
            loadableItem.groupId?.let {
                MeasurementTracker.startSplit(
                    LoadStage.Download,
                    it,
                    loadableItem.itemId
                )
            }

            var response: Response? = null

            try {
                val request = Request.Builder().url(URL(loadableItem.url)).build()
                response = id.okHttpDownloader.execute(request)
                if (response.isSuccessful) {
                    Timber.i("download -> IssueLoader -> ${loadableItem.name}: response successful: ${response.code}")
                    val responseBody = response.body
                    val issueId = loadableItem.groupId
                    if (responseBody != null && issueId != null) {
                        val zipFile = id.saveZipFile(response, responseBody, loadableItem, issueId)
                        MeasurementTracker.endSplit(LoadStage.Download, issueId, loadableItem.itemId)
                        val folder = id.fileUtil.getIssuesDir(issueId)

                        MeasurementTracker.startSplit(LoadStage.Zip, issueId, loadableItem.itemId)
                        id.unzipFile(zipFile, folder, loadableItem)
                        id.deleteDownloadedZipFile(zipFile, loadableItem)
                        MeasurementTracker.endSplit(LoadStage.Zip, issueId, loadableItem.itemId)

                        // Checked after unzipping, so a group paused or removed during the
                        // download skips parsing and completes without onNext.
                        if (!id.stoppedGroupIds.contains(issueId)) {
                            id.issueParser.parse(loadableItem, folder)

                            val downloadedItem = DownloadedItem(
                                loadableItem = loadableItem,
                                bytes = responseBody.contentLength(),
                                responseCode = response.code
                            )

                            emitter.onNext(downloadedItem)
                        } else {
                            Timber.w("download -> IssueLoader -> ${loadableItem.name}: Download stopped - do not parse xml of item.")
                        }

                        emitter.onComplete()
                    } else {
                        Timber.w("download -> IssueLoader -> ${loadableItem.name}: response.body or groupId is null")
                    }
                } else {
                    Timber.w("download -> IssueLoader -> ${loadableItem.name}: response not successful: ${response.code}/${response.message}")
                    emitter.tryOnError(
                        ContentLoaderResponseException(
                            response.message,
                            loadableItem,
                            response.code
                        )
                    )
                }
            } catch (e: ZipException) {
                // tryOnError drops the error instead of raising it when the subscription was
                // already disposed.
                emitter.tryOnError(
                    ContentLoaderZipException(
                        "Error during unzipping of ${loadableItem.name}",
                        e,
                        loadableItem
                    )
                )
            } catch (e: FileNotFoundException) {
                Timber.e(
                    e,
                    "download -> IssueLoader -> ${loadableItem.name}: File not found, can't parse: \n$e"
                )
                emitter.tryOnError(e)
            } catch (e: Exception) {
                Timber.e(
                    e,
                    "download -> IssueLoader -> ${loadableItem.name}: downloadFileAndUnzip Error: \n$e"
                )
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            } finally {
                // Closes the response on every path, including errors.
                response?.close()
            }
        }
    }

}
