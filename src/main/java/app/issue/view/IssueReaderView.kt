package app.issue.view

import app.ui.BaseView
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.Page

/**
 * Contract for the issue reader screen; scrollToPage, openNewsItem and playAudio accept nullable
 * ids.
 */
interface IssueReaderView : BaseView {

    fun showPage(page: Page)

    fun scrollToPage(pageId: String?)

    fun openNewsItem(issueId: String?, newsItemId: String)

    fun showIssue(issue: Issue)

    override fun showLoading()

    fun playAudio(
        audioPlayerObject: AudioPlayerObject?,
        newsItemId: String?
    )

    fun reloadIssue()

    fun close()

    fun setProgress(value: Float)
}
