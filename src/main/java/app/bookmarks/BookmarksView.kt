/*
 * Contract for the screen that shows bookmarks: it receives the list or an empty state, loading
 * toggles, and issue refresh or load results tied to a bookmark.
 */
package app.bookmarks

import at.apa.pdfwlclient.data.model.Bookmark
import at.apa.pdfwlclient.data.model.api.IssueResponse
import app.ui.BaseView

interface BookmarksView : BaseView {

    fun showBookmarks(bookmarkList: List<Bookmark>)

    fun showEmptyState()

    fun showLoading2()

    override fun showLoading()

    override fun hideLoading()

    fun refreshIssue(issueId: String)

    fun onIssueLoaded(issueResponse: IssueResponse, bookmark: Bookmark)
}
