/*
 * Keeps download progress for each content group in a map keyed by group id and pushes snapshots
 * of it to a progress bus. A group is registered once through addGroup. After that, addBytes,
 * pauseGroup and resumeGroup update it and republish every tracked group in one event.
 * publishError sends an event holding only the failing id. The mutating and publishing methods
 * lock on the presenter itself, so they run one at a time.
 */
package app.issue

import app.rxbus.DownloadProgressBus
import app.model.ContentGroupWithItems
import app.download.GroupProgress

import java.util.Hashtable

class DashboardPresenter(private val rxProgressBus: DownloadProgressBus) {

    private val groups = Hashtable<String, GroupProgress>()

    /**
     * Only the first call for an id registers it. Later calls with the same id leave the existing
     * entry, including its paused flag, unchanged. A missing total size becomes 0.
     */
    fun addGroup(contentGroupWithLoadableItems: ContentGroupWithItems, paused: Boolean) {
        synchronized(this) {
            val g = contentGroupWithLoadableItems.group
            if (!groups.containsKey(g.id)) {
                groups[g.id] = GroupProgress(
                    groupId = g.id,
                    totalBytes = g.totalBytes ?: 0,
                    groupName = g.name,
                    totalFiles = contentGroupWithLoadableItems.items.size,
                    directory = g.directory,
                    isPaused = paused
                ).apply {
                    // Items downloaded before (e.g. before a restart) count from the start.
                    downloadedBytes = g.totalSize
                    downloadedCount = g.itemCount
                }
            }
        }
    }

    fun getGroup(itemGroupId: String): GroupProgress? {
        return groups[itemGroupId]
    }

    /**
     * Unknown ids are ignored and send no event. For a known id, the new flag goes out at once
     * together with every group's progress.
     */
    fun pauseGroup(itemGroupId: String) {
        synchronized(this) {
            if (groups.containsKey(itemGroupId)) {
                groups[itemGroupId]?.isPaused = true
                publishProgress()
            }
        }
    }

    /**
     * Removal sends no event; the id is simply absent from the next event that publishProgress
     * builds.
     */
    fun removeGroup(itemGroupId: String) {
        synchronized(this) {
            groups.remove(itemGroupId)
        }
    }

    fun resumeGroup(itemGroupId: String) {
        synchronized(this) {
            if (groups.containsKey(itemGroupId)) {
                groups[itemGroupId]?.isPaused = false
                publishProgress()
            }
        }
    }

    /**
     * Builds a new map on each call with one entry per tracked group. Each entry holds the value
     * calculateProgress returns at that moment, plus the paused flag.
     */
    fun publishProgress() {
        synchronized(this) {
            val items = Hashtable<String, DownloadProgressBus.ProgressItem>()
            for ((id, group) in groups) {
                items[id] = DownloadProgressBus.ProgressItem(group.calculateProgress(), group.isPaused)
            }
            rxProgressBus.sendProgress(DownloadProgressBus.ProgressEvent(items))
        }
    }

    fun onGroupNotFound(groupId: String) = publishError(groupId)

    /**
     * The error event carries only this id, with a fixed value in place of a computed progress and
     * with paused set to false.
     */
    fun publishError(groupId: String) {
        synchronized(this) {
            val items = Hashtable<String, DownloadProgressBus.ProgressItem>()
            items[groupId] = DownloadProgressBus.ProgressItem(
                value = -99f,
                paused = false
            )
            rxProgressBus.sendProgress(DownloadProgressBus.ProgressEvent(items))
        }
    }

    /**
     * Bytes for an unknown id are dropped, but progress is still published for the groups that are
     * tracked.
     */
    fun addBytes(itemGroupId: String, currentItemBytes: Long) {
        synchronized(this) {
            if (groups.containsKey(itemGroupId)) {
                groups[itemGroupId]?.addBytes(currentItemBytes)
            }
            publishProgress()
        }
    }
}
