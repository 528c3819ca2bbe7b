package app.download

/**
 * The issue a download belongs to; [issueDate] is the ISO date (yyyy-MM-dd).
 */
data class IssueMetadata(
    val issueId: String,
    val zipBytes: Int,
    val issueDate: String,
    val issueName: String
)
