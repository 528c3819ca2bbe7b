/*
 * Sends loader commands as SelectedIssue events through RxSelectedIssueBus and applies them to
 * IssueLoader from one bus subscription. Each public method builds an event with a numeric type
 * and calls postEvent. postEvent rebuilds the subscription whenever the loader is not running,
 * then sends the event. The subscriber runs on computation threads and hands each present event to
 * resolveEvent, which runs under a lock and maps the type to loader calls.
 */
package app.issue

import androidx.annotation.VisibleForTesting
import app.model.ContentGroupWithItems
import app.model.SelectedIssue
import app.download.IssueDownloadInfo
import app.rxbus.RxSelectedIssueBus
import app.util.DisposableUtils
import java.util.Optional
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import timber.log.Timber

/**
 * Manages access to the [IssueLoader] by providing an event to a RxEventBus.
 */
class IssueLoaderManager(private val issueLoader: IssueLoader,
                         private val rxIssueLoaderServiceBus: RxSelectedIssueBus) {

    /**
     * createStartEvent makes type 1, which resolveEvent handles with removeItemsFromContentLoader
     * followed by start. createResumeEvent makes type 8, which only removes items.
     */
    companion object EventFactory {
        /**
         * Creates an event that removes the group's items and restarts the loader.
         */
        fun createStartEvent(groupId: String) =
                SelectedIssue(type = 1, groupId = groupId)

        /**
         * Creates an event that removes the group's items without restarting the loader.
         */
        fun createResumeEvent(groupId: String) =
                SelectedIssue(type = 8, groupId = groupId)

        /**
         * Same as createStartEvent.
         */
        fun createEvent(groupId: String) = createStartEvent(groupId)

        /**
         * Same as createResumeEvent: a type 8 event that removes the group's items.
         */
        fun cancel(groupId: String) = createResumeEvent(groupId)

    }

    /**
     * Holds the one bus subscription. prepareSubscription replaces it, and a type 7 event disposes
     * it.
     */
    private var subscription: Disposable? = null

    private fun prepareSubscription() {
        Timber.i("download -> prepareSubscription")
        // The previous subscription is disposed before a new one is created, so only one
        // subscriber handles events.
        DisposableUtils.dispose(subscription)

        // The subscription work is set to run on the io scheduler. Handlers run on the computation
        // scheduler, so resolveEvent is off the caller's thread.
        subscription = rxIssueLoaderServiceBus.observe()
                // reset the loader's data as soon as the bus gets subscribed
                .doOnSubscribe { issueLoader.resetDataFromDb() }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribeWith(object : DisposableSubscriber<Optional<SelectedIssue>>() {
                    override fun onNext(issueLoaderEvent: Optional<SelectedIssue>) {
                        // An empty Optional is ignored. For a present event, clear is called on
                        // the bus before the event is resolved.
                        if (issueLoaderEvent.isPresent) {
                            rxIssueLoaderServiceBus.clear()
                            resolveEvent(issueLoaderEvent.get())
                        }
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e, "Error during prepareSubscription: ${e.message}")
                    }

                    override fun onComplete() {
                        Timber.i("download -> prepareSubscription - onComplete")
                    }
                })
    }

    /**
     * Resolves the SelectedIssue and call the right method on the [IssueLoader] instance.
     */
    private fun resolveEvent(issueLoaderEvent: SelectedIssue) {
        // Locking on this manager keeps resolveEvent calls from running at the same time.
        synchronized(this) {
            Timber.v("download -> resolveEvent: $issueLoaderEvent")
            // Type mapping: 0 adds items; 1 removes items; 2 and 5 call pauseOrResumeGroup with
            // true and false; 4 downloads items; 3 raises priority; each of these then calls
            // start. 6 only starts, 8 only removes, and 7 stops. A missing groupId or payload
            // means nothing is done.
            when (issueLoaderEvent.type) {
                0 -> {
                    issueLoaderEvent.contentGroupWithItems?.let {
                        issueLoader.addItemsToContentLoader(it)
                        issueLoader.start()
                    }
                }
                1 -> {
                    issueLoaderEvent.groupId?.let {
                        issueLoader.removeItemsFromContentLoader(it)
                        issueLoader.start()
                    }

                }
                2 -> {
                    issueLoaderEvent.groupId?.let {
                        issueLoader.pauseOrResumeGroup(it, true)
                        issueLoader.start()
                    }
                }
                5 -> {
                    issueLoaderEvent.groupId?.let {
                        issueLoader.pauseOrResumeGroup(it, false)
                        issueLoader.start()
                    }
                }
                4 -> {
                    if (issueLoaderEvent.groupId != null) {
                        // return here leaves resolveEvent and the lock. For example, a type 4
                        // event with null loadableItemIds calls neither downloadItems nor start.
                        val groupId = issueLoaderEvent.groupId ?: return
                        val loadableItemIds = issueLoaderEvent.loadableItemIds ?: return
                        issueLoader.downloadItems(groupId, loadableItemIds)
                        issueLoader.start()
                    }
                }
                3 -> {
                    issueLoaderEvent.groupId?.let {
                        issueLoader.setHighestPriorityForGroup(it)
                        issueLoader.start()
                    }
                }
                6 -> issueLoader.start()
                8 -> {
                    issueLoaderEvent.groupId?.let {
                        issueLoader.removeItemsFromContentLoader(it)
                    }
                }
                // Stops the loader and ends the subscription. The next postEvent, with the loader
                // not running, subscribes again, and that subscription resets the loader data from
                // the database.
                7 -> {
                    issueLoader.stop()
                    DisposableUtils.dispose(subscription)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Converts the download info, then posts it as a type 0 event.
     */
    fun loadContentGroup(issueDownloadInfo: IssueDownloadInfo) = loadContentGroup(issueDownloadInfo.toContentGroupWithItems())

    /**
     * Posts a loadContentGroup event to the service.
     */
    fun loadContentGroup(contentGroupWithLoadableItems: ContentGroupWithItems) {
        postEvent(SelectedIssue(0,
                contentGroupWithItems = contentGroupWithLoadableItems))
    }

    /**
     * Posts a pause group event to the service.
     */
    fun pauseGroup(groupId: String) {
        postEvent(SelectedIssue(2, groupId = groupId))
    }

    /**
     * Posts a download items event to the service.
     */
    fun downloadItems(groupId: String, loadableItemIds: List<String>) {
        postEvent(SelectedIssue(4,
                loadableItemIds = loadableItemIds, groupId = groupId))
    }

    /**
     * Posts a remove group event to the service.
     */
    fun removeGroup(groupId: String) {
        postEvent(SelectedIssue(5, groupId = groupId))
    }

    /**
     * Posts the same type 5 event as removeGroup.
     */
    fun resumeDownload(groupId: String) = removeGroup(groupId)

    /**
     * Posts the same type 4 event as downloadItems, not the type 3 priority event.
     */
    fun prioritizeDownload(groupId: String, loadableItemIds: List<String>) = downloadItems(groupId, loadableItemIds)

    /**
     * Posts a SelectedIssue to the service bus.
     */
    @VisibleForTesting
    fun postEvent(issueLoaderEvent: SelectedIssue?) {
        // While the loader is not running, every post disposes the subscription and builds a new
        // one, which resets the loader data again.
        if (!issueLoader.isRunning()) {
            prepareSubscription()
        }
        // A null event still prepares the subscription when needed, but nothing is sent.
        issueLoaderEvent?.let {
            rxIssueLoaderServiceBus.send(issueLoaderEvent)
        }
    }

    /**
     * Posts a refresh (start downloading) event.
     */
    fun refresh() {
        // Type 6 only calls start on the loader.
        postEvent(SelectedIssue(6))
    }

    /**
     * Posts a cancel all downloads event to the service bus.
     */
    fun cancelAll() {
        // Type 7 stops the loader and disposes the subscription.
        postEvent(SelectedIssue(7))
    }
}
