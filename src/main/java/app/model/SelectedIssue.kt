package app.model

/**
 * A command for the IssueLoader, carried on the RxSelectedIssueBus. [type] selects the command
 * (see IssueLoaderManager.resolveEvent); the other fields are its arguments.
 */
data class SelectedIssue(
    val type: Int,
    val groupId: String? = null,
    val contentGroupWithItems: ContentGroupWithItems? = null,
    val loadableItemIds: List<String>? = null
)
