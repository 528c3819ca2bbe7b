/*
 * One search hit. Because read sits outside the constructor, equals, hashCode and copy ignore it.
 */
package app.search

data class SearchResult(
    val issueId: String,
    val issueTitle: String,
    val issueDate: String,
    val newsItemId: String,
    val searchHeader: String,
    val searchText: String,
) {
    var read: Boolean = false

    val isRead: Boolean
        get() = read
}
