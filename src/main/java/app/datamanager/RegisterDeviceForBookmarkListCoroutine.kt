package app.datamanager

import at.apa.pdfwlclient.data.model.api.BookmarkList
import at.apa.pdfwlclient.data.model.api.BookmarkListRegisterRequest
import rd.Logger2

class RegisterDeviceForBookmarkListCoroutine(
    private val bookmarkListId: String,
    private val dataManager: DataManager) {

    suspend operator fun invoke(): BookmarkList {
        // The id is wrapped into a request body here, so callers pass only the bookmark list id.
        val request = BookmarkListRegisterRequest(bookmarkListId)
        Logger2.log("DataManager -> registerDeviceForBookmarkList request=$request")
        return dataManager.apiService.registerDeviceForBookmarkList(request)
    }
}
