package issue.open

import at.apa.pdfwlclient.data.model.api.IssueResponse

interface IssueOpenManager2
{
    // Opens an issue and reports each UI step to the given view; the view and invalidAboHandler may be null.
    suspend fun openIssue2(issueId: String, issueOpenMetaData: IssueOpenMetaData, issueOpenActivityCallback: IssueOpenView?, invalidAboHandler: ((issueResponse: IssueResponse?, aboErrorWrapper: AboErrorWrapper?, issueIsPresentLocally: Boolean) -> Unit)?)
    suspend fun openIssueFromCache(issueId: String, issueOpenMetaData: IssueOpenMetaData, issueOpenActivityCallback: IssueOpenView?, invalidAboHandler: ((issueResponse: IssueResponse?, aboErrorWrapper: AboErrorWrapper?, issueIsPresentLocally: Boolean) -> Unit)?) =
        openIssue2(issueId, issueOpenMetaData, issueOpenActivityCallback, invalidAboHandler)

}
