package app.stats

/**
 * An event about one purchasable item: its type (e.g. "Single", "Subscription") and id.
 */
data class StatsWrapperIssueItem(
    override val statsEvent: StatsEventType,
    val issueItemType: String?,
    val issueItemId: String?
) : StatsWrapper()
