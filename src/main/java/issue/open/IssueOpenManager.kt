/*
 * Starts issue downloads and routes progress events from three event buses back to the callbacks
 * registered per issue id. download records the callbacks under the issue id, subscribes to the
 * buses on first use, has the data manager build the download info, hands it to the loader and
 * logs a stats event. Bus events are handled on the main thread. A readable event keeps the
 * registration, while fully-downloaded and failed events notify and then drop it, and events for
 * unregistered ids are ignored.
 */
package issue.open

import app.datamanager.DataManager
import app.issue.IssueLoaderManager
import app.rxbus.RxIssueClearBus
import app.rxbus.RxIssueFullyDownloadedBus
import app.rxbus.RxIssueReadableBus
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.util.MeasurementTracker
import java.util.Collections
import java.util.LinkedHashMap
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

class IssueOpenManager(
    private val dataManager: DataManager,
    private val statsManager: StatsManager,
    private val issueDownloadManager: IssueLoaderManager,
    private val issueReadableBus: RxIssueReadableBus,
    private val issueFullyDownloadedBus: RxIssueFullyDownloadedBus,
    private val issueDownloadFailedBus: RxIssueClearBus
) : IssueDownloader {

    /**
     * Each stays null until its bus is subscribed, so the null checks in subscribeToEvents keep
     * repeated download calls from adding duplicate subscriptions.
     */
    private var readableDisposable: Disposable? = null
    private var fullyDownloadedDisposable: Disposable? = null
    private var downloadFailedDisposable: Disposable? = null
    /**
     * Callbacks keyed by issue id, synchronized because the bus handlers read and remove entries
     * on the main thread while download writes from its caller's thread. A second download for an
     * id already present replaces its callbacks, so only the latest receives events.
     */
    private val currentlyRunningDownloads: MutableMap<String, IssueOpenCallbacks> = Collections.synchronizedMap(LinkedHashMap())

    private fun subscribeToEvents() {
        if (readableDisposable === null) {
            readableDisposable = issueReadableBus.observeIssue()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { issue ->
                    // We got a readable Event with an issue.
                    Timber.i("IssueOpen -> Received issueReadable event: issue=${issue.id}")
                    // The entry is kept so the same callbacks can still receive the
                    // fully-downloaded or failed event later.
                    currentlyRunningDownloads[issue.id]?.onIssueReadable(issue)
                }
        }

        if (fullyDownloadedDisposable === null) {
            fullyDownloadedDisposable = issueFullyDownloadedBus.observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe { issue ->
                    // We got a fully downloaded Event with an issue.
                    Timber.i("IssueOpen -> Received issueFullyDownloaded event: issue=$issue")
                    currentlyRunningDownloads[issue]?.onIssueFullyDownloaded(issue)
                    // Removed after notifying, so any later event for this id finds no callbacks
                    // and is ignored.
                    currentlyRunningDownloads.remove(issue)
                }
        }

        if (downloadFailedDisposable === null) {
            downloadFailedDisposable = issueDownloadFailedBus.observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe { issueId ->
                    if (issueId.isNotEmpty()) {
                        // We got a download failed Event with an issueId.
                        Timber.i("IssueOpen -> Received issueDownloadFailedDisposable event: issue=$issueId")
                        // Failure ends the registration like a full download does, and the bus is
                        // cleared only after a non-empty id has been handled.
                        currentlyRunningDownloads[issueId]?.onIssueDownloadFailed()
                        currentlyRunningDownloads.remove(issueId)
                        issueDownloadFailedBus.clear()
                    }
                }
        }
    }

    override fun download(downloadInfoWrapper: DownloadInfoWrapper, callbacks: IssueOpenCallbacks) {
        Timber.i("IssueOpen -> download(${downloadInfoWrapper.issueDetailsResponseWrapper.issue.issueId})")
        Timber.v("IssueOpen -> download(downloadInfoWrapper: $downloadInfoWrapper)")

        // Start the measurement for this issue.
        MeasurementTracker.start(downloadInfoWrapper.issueDetailsResponseWrapper.issue.issueId)

        // Registered before the load starts so any event the loader raises for this id finds its
        // callbacks.
        currentlyRunningDownloads[downloadInfoWrapper.issueDetailsResponseWrapper.issue.issueId] = callbacks

        // Subscribes only the buses not yet subscribed, so calling it on every download is
        // idempotent.
        subscribeToEvents()

        val contentGroup = dataManager.buildIssueDownloadInfo(downloadInfoWrapper.issueDetailsResponseWrapper, downloadInfoWrapper.fromBackgroundPush)

        Timber.i("IssueOpen -> Start download of issue: ${contentGroup.issueInfo.issueId}")
        issueDownloadManager.loadContentGroup(contentGroup)

        // Tracking.
        if (!downloadInfoWrapper.fromBackgroundPush) {
            // The push flag picks the event type: false logs IssueDownloadBegins and true logs
            // IssueBackgroundDownloadBegins, both with the content group's id and name.
            statsManager.logEvent(StatsEvent(StatsEventType.IssueDownloadBegins, contentGroup.issueInfo.issueId, contentGroup.issueInfo.issueName))
        } else {
            statsManager.logEvent(StatsEvent(StatsEventType.IssueBackgroundDownloadBegins, contentGroup.issueInfo.issueId, contentGroup.issueInfo.issueName))
        }
    }

    companion object
}
