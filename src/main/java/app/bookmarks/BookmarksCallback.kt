package app.bookmarks

import at.apa.pdfwlclient.data.model.Bookmark

/**
 * Callback for the rows of the bookmarks list
 */
interface BookmarksCallback {
    val isInEditMode: Boolean
    /**
     * Positions are indexes into the adapter's current bookmark list.
     */
    fun onItemClicked(position: Int)
    fun onItemSelected(position: Int)
    fun isItemSelected(position: Int): Boolean
    fun onBookmarkOpened(bookmark: Bookmark)
}
