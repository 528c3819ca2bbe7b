package at.apa.pdfwlclient.data.model.issue

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import at.apa.pdfwlclient.data.model.SlideshowImage

/**
 * Extra content of an article or a page block: web link, slideshow, image or video. An add-on
 * belongs to a news item of one owner (page or section) or to a block.
 */
@Entity(
    primaryKeys = ["addonId", "owningIssueId", "newsItemId", "newItemOwnerId", "blockId"],
    foreignKeys = [ForeignKey(entity = Issue::class, parentColumns = ["id"], childColumns = ["owningIssueId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("owningIssueId")]
)
data class AddOn(
    var addonId: String = "",
    var type: String? = null,
    var iconType: String? = null,
    var filename: String? = null,
    var customKey: String? = null,
    var offline: Boolean? = null,
    var url: String? = null,
    var bytesOfAddon: Int? = null,
    var doneFile: String? = null,
    var isExternal: Boolean? = null,
    var owningIssueId: String = "",
    var newsItemId: String = "",
    var newItemOwnerId: String = "",
    var blockId: String = "",
    var blockPageId: String = "",
    var directory: String? = null
) {
    /**
     * An ADDON entry of an xml, under the attribute names id and external.
     */
    @Ignore
    constructor(
        id: String,
        type: String?,
        iconType: String?,
        filename: String?,
        customKey: String?,
        offline: Boolean?,
        url: String?,
        bytesOfAddon: Int?,
        doneFile: String?,
        external: Boolean?
    ) : this(addonId = id, type = type, iconType = iconType, filename = filename, customKey = customKey, offline = offline, url = url,
        bytesOfAddon = bytesOfAddon, doneFile = doneFile, isExternal = external)

    /**
     * Image files of a slideshow add-on, read from its slideshow xml when it is shown.
     */
    @Ignore
    var slideshowImages: List<SlideshowImage> = emptyList()

    /**
     * The add-on types, as named in the xml's type attribute.
     */
    enum class TYPE { weblink, slideshow, image, video }

    // Java-style accessors the content parser uses.

    @Ignore
    @JvmName("getUrlCall")
    fun getUrl(): String? = url

    @Ignore
    @JvmName("setUrlCall")
    fun setUrl(url: String?) {
        this.url = url
    }

    @Ignore
    @JvmName("setBlockIdCall")
    fun setBlockId(blockId: String) {
        this.blockId = blockId
    }

    @Ignore
    @JvmName("setBlockPageIdCall")
    fun setBlockPageId(blockPageId: String) {
        this.blockPageId = blockPageId
    }

    @Ignore
    @JvmName("setDirectoryCall")
    fun setDirectory(directory: String?) {
        this.directory = directory
    }

    @Ignore
    @JvmName("setNewItemOwnerIdCall")
    fun setNewItemOwnerId(newItemOwnerId: String) {
        this.newItemOwnerId = newItemOwnerId
    }

    @Ignore
    @JvmName("setNewsItemIdCall")
    fun setNewsItemId(newsItemId: String) {
        this.newsItemId = newsItemId
    }

    @Ignore
    @JvmName("setOwningIssueIdCall")
    fun setOwningIssueId(owningIssueId: String) {
        this.owningIssueId = owningIssueId
    }
}
