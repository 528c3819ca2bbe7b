/*
 * Screen-side contract for the issue-open flow: loading, errors, prompts whose outcome comes back
 * through the passed lambdas, and navigation into an issue, page or news item.
 */
package issue.open

import at.apa.pdfwlclient.data.model.api.IssueDetailsResponseWrapper

interface IssueOpenView {

    fun dismiss()

    fun dismiss2() = dismiss()

    /**
     * By default every argument goes unchanged to openIssue, so implementers need only override
     * openIssue.
     */
    fun showIssue(issueId: String, newsItemToOpen: String?, isHtmlOnly: Boolean, showEPaperButton: Boolean) =
        openIssue(issueId, newsItemToOpen, isHtmlOnly, showEPaperButton)

    /**
     * By default this forwards to openIssuePage, passing a null page id or position through as
     * given.
     */
    fun showIssueAtPage(issueId: String, pageIdToOpen: String?, pagePositionToOpen: Int?) =
        openIssuePage(issueId, pageIdToOpen, pagePositionToOpen)

    fun confirmDelete(deleteCount: Int, deleteClickedNewsItem: Boolean, onDelete: () -> Unit)

    fun showNewsItem(issueId: String, newsItemId: String)

    fun showError(error: IssueOpenError)

    fun showDownloadStarted(issueId: String)

    /**
     * The user's choice is reported by invoking onAccept or onDecline rather than by a return
     * value.
     */
    fun askAcceptDownload(issueDetailsResponseWrapper: IssueDetailsResponseWrapper, onAccept: () -> Unit, onDecline: () -> Unit)

    fun ensureDeviceLimit(onEnsureDeviceLimit: () -> Unit, onCancel: () -> Unit)

    fun openIssuePage(issueId: String, pageIdToOpen: String?, pagePositionToOpen: Int?)

    fun openIssue(issueId: String, newsItemToOpen: String?, isHtmlOnly: Boolean, showEPaperButton: Boolean)

    fun askUpdateLocalIssue(onUpdateLocalIssue: () -> Unit, onOpenOutdatedLocalIssue: () -> Unit)

    fun showLoading()
}
