package app.callback2

import app.ui.BaseView
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.remote.RetrofitException

/**
 * The view that presents data to the user and handles user interaction.
 */
interface HomeView : BaseView {

    /**
     * Show a group of sub-issues; mainIssue may be null.
     */
    fun showIssueGroup(subIssues: List<IssueResponse>, mainIssue: IssueResponse?)

    fun showMessage(message: String)

    fun openIssue(issueResponse: IssueResponse?, pageId: String?, newsItemId: String?,
                  pagePosition: Int)

    /**
     * Show an error raised by an API call.
     */
    fun showApiError(error: RetrofitException)

    fun showInfo(text: String) = showSnackbarText(text)

}
