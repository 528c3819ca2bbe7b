package app.model

import androidx.room.Entity

/**
 * One zip of an issue download (issue, sub-issue, page or section), queued by the IssueLoader.
 * [itemId] is the id of the issue part the zip holds; [contentLength] stays null until the zip is
 * downloaded.
 */
@Entity(primaryKeys = ["groupId", "itemId"])
data class LoadableItem(
    var groupId: String = "",
    var itemId: String = "",
    var name: String = "",
    var url: String = "",
    var itemType: String = "",
    var xmlPath: String? = null,
    var order: Int = 0,
    var priority: Int = 0,
    var groupPrio: Int = 0,
    var isBackground: Boolean = false,
    var isPaused: Boolean = false,
    var contentLength: Long? = null,
    var thumbnailUrl: String? = null,
    var banderoleUrl: String? = null,
    var width: Double? = null,
    var height: Double? = null,
    var bezugsArt: String? = null,
    var statsId: String? = null,
    var newsItemCount: Int? = null,
    var pageCount: Int? = null
) {
    /**
     * The same as [itemId]; the parser reads it under this name.
     */
    val id: String
        get() = itemId
}
