package app.issues.adapter

import app.ui.BaseView
import at.apa.pdfwlclient.data.model.api.IssueResponse

/**
 * Receives the clicks of an issue row. IssueItemViewHolder reaches it through the hosting fragment
 * of the adapter.
 */
interface IssueItemListener : BaseView {
    fun onIssueClicked(position: Int, issueResponse: IssueResponse)

    fun onIssueSelected(position: Int, issueResponse: IssueResponse)

    fun onIssueInfoRequested(issueResponse: IssueResponse)

    fun onIssueClick(position: Int, issueResponse: IssueResponse) {}

    fun onIssueLongClick(position: Int, issueResponse: IssueResponse) {}

    fun showDebugInfo(issueResponse: IssueResponse) {}

    fun onIssueDetailsRequested(issueResponse: IssueResponse) {}

    fun onItemClick(position: Int, issueResponse: IssueResponse) {}

    fun openDebugInfo(issueResponse: IssueResponse) {}
}
