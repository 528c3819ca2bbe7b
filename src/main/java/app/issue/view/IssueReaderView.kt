/*
 * Declares what a screen showing an issue's pages must do for its presenter: show and replace
 * pages, play audio, open articles, report download progress and failures, and close. The bodied
 * members at the end only forward to other members or to BaseView, so an implementer writes just
 * the abstract ones.
 */
package app.issue.view

import android.content.Context
import app.ui.BaseView
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.data.model.issue.Issue
import at.apa.pdfwlclient.data.model.issue.Page

interface IssueReaderView : BaseView {

    fun showPage(page: Page)

    fun scrollToPage(pageId: String?)

    fun openNewsItem(issueId: String?, newsItemId: String)

    fun showIssue(issue: Issue)

    /**
     * Without a body here this override stays abstract, so every implementer must supply it.
     */
    override fun showLoading()

    fun playAudio(
        audioPlayerObject: AudioPlayerObject?,
        newsItemId: String?
    )

    fun reloadIssue()

    fun close()

    fun setProgress(value: Float)

    fun updatePageAfterDownload(page: Page)

    fun onPageDownloaded(pageId: String)

    fun openArticleReader(issueId: String, newsItemId: String?)

    fun onIssueInitialized(issue: Issue)

    fun hideLoadingViewDelayed()

    fun onAudioPlayerObjectCreated(audioPlayerObject: AudioPlayerObject, newsItemId: String)

    fun onPDFDownloadFailed()

    fun setLoadingProgress(value: Float)

    // Names the presenter calls some of the members above under.

    fun replacePage(page: Page) = showPage(page)

    /**
     * Goes to setProgress, not setLoadingProgress.
     */
    fun updateProgress(value: Float) = setProgress(value)

    fun showContent() = hideLoading()

    fun showMessage(messageId: Int) = showSnackbar(messageId)

    fun getContext(): Context? = getViewContext()
}
