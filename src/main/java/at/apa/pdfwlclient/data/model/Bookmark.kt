package at.apa.pdfwlclient.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A bookmarked article, stored once per news item. [serverId] is the id of the item in the
 * synchronised bookmark list; empty or null until the server assigned one.
 */
@Entity
data class Bookmark(
    @PrimaryKey var newsItemId: String,
    var newsItemName: String? = null,
    var newsItemLead: String? = null,
    var issueId: String? = null,
    var issueTitle: String? = null,
    var issueDate: String? = null,
    var pageId: String? = null,
    var chapterTitle: String? = null,
    var serverId: String? = null,
    var addonCount: Int? = null,
    var addonSlideshowCount: Int? = null,
    var addonVideoCount: Int? = null,
    var addonLinkCount: Int? = null
) {
    /**
     * Whether the bookmark's issue is stored and readable; set for display, not stored.
     */
    @Ignore
    var isReadable: Boolean = false

    // Other names the bookmark sync reads these fields under.

    @get:Ignore
    var readable: Boolean
        get() = isReadable
        @JvmName("setReadableAlias")
        set(value) {
            isReadable = value
        }

    @Ignore
    @JvmName("getNewsItemIdCall")
    fun getNewsItemId(): String = newsItemId
}
