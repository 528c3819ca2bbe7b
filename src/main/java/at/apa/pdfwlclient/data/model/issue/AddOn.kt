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
     * Image files of a slideshow add-on, read from its slideshow xml when it is shown.
     */
    @Ignore
    var slideshowImages: List<SlideshowImage> = emptyList()

    /**
     * The add-on types, as named in the xml's type attribute.
     */
    enum class TYPE { weblink, slideshow, image, video }
}
