/*
 * Local storage facade over three DAOs, one each for the device, the selected region and
 * bookmarks; every method is a suspending call that delegates straight to one DAO.
 */
package app.datamanager

import app.dao.BookmarkSuspendDao
import app.dao.DeviceSuspendDao
import app.dao.SelectedRegionDao
import at.apa.pdfwlclient.data.model.Bookmark
import at.apa.pdfwlclient.data.model.api.Device
import at.apa.pdfwlclient.data.model.api.Region

class LocalDataSource(
    private val ktxDeviceDao: DeviceSuspendDao,
    private val ktxRegionDao: SelectedRegionDao,
    private val ktxBookmarkDao: BookmarkSuspendDao
) {
    suspend fun clearBookmarks() {
        ktxBookmarkDao.deleteAllBookmarks()
    }

    /**
     * The element type is nullable, so callers must handle null entries in the returned list.
     */
    suspend fun getBookmarks(): List<Bookmark?> {
        return ktxBookmarkDao.getBookmarks()
    }

    suspend fun getDevice(): Device? {
        return ktxDeviceDao.getDevice()
    }


    suspend fun getRegion(): Region? {
        return ktxRegionDao.getSelectedRegion()
    }

    suspend fun deleteBookmarkForNewsItem(newsItemId: String) {
        ktxBookmarkDao.clearServerIds(newsItemId)

    }
}
