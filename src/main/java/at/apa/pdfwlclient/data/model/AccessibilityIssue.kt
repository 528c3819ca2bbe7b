package at.apa.pdfwlclient.data.model

/**
 * One issue of the accessibility shelf: its [date] as spoken text and whether it is stored.
 */
data class AccessibilityIssue(
    val issueId: String,
    val date: String,
    val isDownloaded: Boolean
)
