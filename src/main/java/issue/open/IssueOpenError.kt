/*
 * Reasons opening an issue can fail: offline, cancelled, or another with a message.
 */
package issue.open

sealed class IssueOpenError {
    object Offline : IssueOpenError()
    object Cancelled : IssueOpenError()
    data class Other(val message: String) : IssueOpenError()
}
