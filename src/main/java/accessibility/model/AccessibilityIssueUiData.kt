package accessibility.model

/**
 * Header of the accessibility issue screen and its ressorts, built from the issue's first
 * sub-issue.
 */
data class AccessibilityIssueUiData(
    val issueName: String,
    val issueNameWithDate: String,
    val thumbnailUrl: String,
    val ressorts: List<RessortWrapper>
)
