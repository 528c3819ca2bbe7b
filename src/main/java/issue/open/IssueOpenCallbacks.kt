/*
 * Receives an issue download's progress: readable, fully downloaded, or failed.
 */
package issue.open

import at.apa.pdfwlclient.data.model.issue.Issue

interface IssueOpenCallbacks {

    fun onIssueReadable(issue: Issue)

    fun onIssueFullyDownloaded(issueId: String)

    fun onIssueDownloadFailed()
}
