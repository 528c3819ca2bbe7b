package app.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A queued issue download; [groupId] is the issue id. [totalSize] and [itemCount] count the items
 * already downloaded.
 */
@Entity
data class ContentGroup(
    @PrimaryKey var groupId: String = "",
    var name: String? = null,
    var directory: String? = null,
    var totalBytes: Long? = null,
    var totalSize: Long = 0,
    var itemCount: Int = 0
) {
    val issueId: String
        get() = groupId

    val id: String
        get() = groupId
}
