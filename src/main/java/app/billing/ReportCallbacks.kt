/*
 * Callbacks for reporting a news issue and errors; two methods default to no-ops.
 */
package app.billing

interface ReportCallbacks {
    fun reportNewsIssue(issueId: String, newsItemId: String?)

    fun onError2(errorMessage: String)

    fun triggerIssueOpening(issueId: String, newsItemId: String?) {}

    fun onBillingError(errorMessage: String) {}
}
