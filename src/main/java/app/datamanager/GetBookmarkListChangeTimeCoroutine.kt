/*
 * Wraps the API call that fetches a bookmark list's change time in a suspend object bound to one
 * list ID and a DataManager.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.BookmarkListChangeTimeResponse
import timber.log.Timber

class GetBookmarkListChangeTimeCoroutine(
    private val bookmarkListId: String,
    private val dataManager: DataManager) {

    suspend operator fun invoke(): BookmarkListChangeTimeResponse {
        Timber.d("DataManager -> getBookmarkListChangeTime (bookmarkListId=$bookmarkListId)")
        return dataManager.apiService.getBookmarkListChangeTime(bookmarkListId)
    }
}
