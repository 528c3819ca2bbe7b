/*
 * Builds the request body, logs it, then calls the API service's bookmark-list unregister,
 * returning nothing.
 */
package app.datamanager

import app.util.logVerbose
import at.apa.pdfwlclient.data.model.api.BookmarkListRegisterRequest
import timber.log.Timber

internal suspend fun DataManager.unregisterDeviceForBookmarkList(
    requestValue: String,
    bookmarkListId: String
) {
    // requestValue goes into the body; bookmarkListId is passed separately.
    val request = BookmarkListRegisterRequest(requestValue)
    Timber.logVerbose("DataManager -> unregisterDeviceForBookmarkList (bookmarkListId=$bookmarkListId, request=$request)")
    apiService.unregisterDeviceForBookmarkList(bookmarkListId, request)
}
