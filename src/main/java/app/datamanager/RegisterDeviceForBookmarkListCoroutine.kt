/*
 * Registers this device for one bookmark list, identified by its ID, and returns the resulting
 * BookmarkList.
 */
package app.datamanager

import at.apa.pdfwlclient.data.model.api.BookmarkList
import at.apa.pdfwlclient.data.model.api.BookmarkListRegisterRequest
import timber.log.Timber

class RegisterDeviceForBookmarkListCoroutine(
    private val bookmarkListId: String,
    private val dataManager: DataManager) {

    suspend operator fun invoke(): BookmarkList {
        // Callers pass only the ID; it is wrapped in the request object here on each invocation.
        val request = BookmarkListRegisterRequest(bookmarkListId)
        Timber.d("DataManager -> registerDeviceForBookmarkList request=$request")
        return dataManager.apiService.registerDeviceForBookmarkList(request)
    }
}
