package issue.open

import at.apa.pdfwlclient.data.model.Push
import at.apa.pdfwlclient.data.model.api.IssueDetailsResponseWrapper
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.model.issue.Issue
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rd.a_2

/**
 * Reacts to the download progress of an issue that the user wants to open.
 */
internal class StartDownloadListener(
    private val issueId: String,
    private val manager: IssueOpenManagerImpl,
    private val details: IssueDetailsResponseWrapper,
    private val metaData: IssueOpenMetaData,
    private val view: IssueOpenView?
) : IssueDownloadListener {

    override fun onIssueReadable(issue: Issue) {
        val logger = a_2.a
        logger.a("IssueOpen -> startDownload(" + this.issueId + ") - onIssueReadable")

        // Removing the id here means a later onIssueFullyDownloaded for the same id skips the
        // openingIssueIds branch, so the issue is not opened a second time.
        manager.openingIssueIds.remove(this.issueId)

        // A different id from the details response, plus existing bookmarks, sends the user to the
        // outdated-issue flow instead of opening it.
        if (this.issueId != details.issue.issueId && manager.bookmarkDao.bookmarks().getByIssueId(this.issueId).isNotEmpty()) {
            logger.a(
                "IssueOpen -> startDownload(" + this.issueId + ") - There exist bookmarks for an outdated issue with the id "
                        + this.issueId
            )
            manager.onOutdatedIssueWithBookmarks(issue, this.issueId, metaData, view)
        } else {
            // The view is updated from this coroutine, so it runs on the main dispatcher.
            CoroutineScope(Dispatchers.Main).launch {
                manager.openReadableIssue(issue, metaData, this@StartDownloadListener.issueId, view)
            }
        }
    }

    override fun onIssueFullyDownloaded(issueId: String) {
        val logger = a_2.a
        logger.a("IssueOpen -> startDownload(" + issueId + ") - onIssueFullyDownloaded")

        if (metaData.sendDownloadFinishedPush) {
            val push = Push(
                metaData.pushTitle ?: "",
                issueId,
                metaData.pushText ?: "",
                notificationId = Random().nextInt(999999)
            )
            push.pushType = "PUSHTYPE_BACKGROUNDPUSH"
            logger.a("Push -> BackgroundPush -> sendDownloadFinishedMessage for " + push)
            manager.pushMessageHelper.sendDownloadFinishedMessage(manager.context, push)
        }

        // A matching pending open-after-download id takes precedence. Otherwise the issue opens
        // only if it is still marked as opening.
        if (manager.preferencesHelper.isOpenAfterDownloadEnabled() && manager.pendingOpenIssueId.get() == issueId) {
            CoroutineScope(Dispatchers.Main).launch {
                manager.openWithContentType(issueId, metaData.contentType, view)
            }
        } else if (manager.openingIssueIds.contains(issueId)) {
            CoroutineScope(Dispatchers.Main).launch {
                manager.openDownloadedIssue(targetId = issueId, metaData = metaData, view = view)
            }
        }

        // Cleared after both branches so a repeated callback for this id does nothing.
        manager.openingIssueIds.remove(issueId)
    }

    override fun onIssueDownloadFailed() {
        a_2.a.q("IssueOpen -> startDownload() - onIssueDownloadFailed()")
        // Failure clears the marker so the id does not stay in the opening set.
        manager.openingIssueIds.remove(this.issueId)
    }
}

internal class OpenOutdatedIssueAction(
    private val issueId: String,
    private val manager: IssueOpenManagerImpl,
    private val targetId: String,
    private val metaData: IssueOpenMetaData,
    private val view: IssueOpenView?,
) : () -> Unit {
    override fun invoke() {
        a_2.a.a("IssueOpen -> openIssue(" + this.issueId + ") - onOpenOutdatedLocalIssue()")
        // Clears markers for the outdated issueId but opens targetId.
        manager.openingIssueIds.remove(this.issueId)

        manager.setIssueDownloadingState(this.issueId, false)

        CoroutineScope(Dispatchers.Main).launch {
            manager.openDownloadedIssue(targetId = targetId, metaData = metaData, view = view)
        }
    }
}

internal class OpenIssueUpdateAction(
    private val issueId: String,
    private val ids: List<String>,
    private val manager: IssueOpenManagerImpl,
    private val metaData: IssueOpenMetaData,
    private val callback: (IssueResponse, AboErrorWrapper, Boolean) -> Unit,
    private val view: IssueOpenView?
) : () -> Unit {
    override fun invoke() {
        a_2.a.a("IssueOpen -> openIssue(" + this.issueId + ") - onUpdateLocalIssue()")

        if (!ids.isEmpty()) {
            // Resets the bookmarks' state to 0 before reopening. An empty list skips the database
            // call.
            manager.bookmarkDao.updateState(ids, 0)
        }

        CoroutineScope(Dispatchers.Main).launch {
            manager.openIssue(
                this@OpenIssueUpdateAction.issueId,
                metaData = metaData,
                callback = callback,
                view = view
            )
        }
    }

}

internal class BookmarksRegisteredCoroutine(private val manager: IssueOpenManagerImpl) {

    suspend operator fun invoke() {
        manager.lorsaNixHelper.registerBookmarkDevice(
            manager.preferencesHelper.getDeviceId()
        ) {
            // Runs only once registration for this device id reports back.
            manager.onBookmarkDeviceRegistered()
        }
    }

}

internal class AuthorizedStateCoroutine(private val view: IssueOpenView?) {

    suspend operator fun invoke() {
        // Does nothing when no view is attached.
        view?.updateState(IssueOpenState.Authorized)
    }

}

internal class ShowIssueCoroutine(
    private val view: IssueOpenView?,
    private val issueId: String,
    private val contentUrl: String,
    private val isLocal: Boolean,
    private val showPreview: Boolean
) {

    suspend operator fun invoke() {
        view?.showIssue(issueId, contentUrl, isLocal, showPreview)
    }

}

internal class ShowIssueAtPageCoroutine(
    private val view: IssueOpenView?,
    private val issueId: String,
    private val contentUrl: String,
    private val page: Int?
) {

    suspend operator fun invoke() {
        view?.showIssueAtPage(issueId, contentUrl, page)
    }

}
