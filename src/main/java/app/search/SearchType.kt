/*
 * Where a search runs. GLOBAL_ARCHIVE switches the adapter to tag-based highlighting.
 */
package app.search

enum class SearchType {
    GLOBAL_ARCHIVE,
    LOCAL_ALL,
    LOCAL_ISSUE
}
