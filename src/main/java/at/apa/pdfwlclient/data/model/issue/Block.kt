package at.apa.pdfwlclient.data.model.issue

import android.graphics.Point
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index

/**
 * A tappable area of a page. [coords] holds four corners "x,y x,y x,y x,y" clockwise from the top
 * left, each a fraction (0..1) of the page width and height; [initPolygon] turns them into the
 * bounding box used by [pointInPosition].
 */
@Entity(
    primaryKeys = ["id", "owningIssueId"],
    foreignKeys = [ForeignKey(entity = Issue::class, parentColumns = ["id"], childColumns = ["owningIssueId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("owningIssueId")]
)
data class Block(
    var type: String? = null,
    var coords: String? = null,
    var firstBlock: Boolean? = null,
    var assignedNewsItem: String? = null,
    @Ignore var addOnList: List<AddOn> = emptyList(),
    var id: String = "",
    var pageId: String = "",
    var owningIssueId: String = "",
    var blockTopLeftX: Double? = null,
    var blockTopLeftY: Double? = null,
    var blockBottomRightX: Double? = null,
    var blockBottomRightY: Double? = null
) {
    /**
     * Reads the corners of [coords]; unreadable or missing coords leave the box unset.
     */
    fun initPolygon() {
        val points = coords?.trim()?.split(Regex("\\s+"))?.mapNotNull { corner ->
            val xy = corner.split(",")
            val x = xy.getOrNull(0)?.toDoubleOrNull()
            val y = xy.getOrNull(1)?.toDoubleOrNull()
            if (x != null && y != null) Pair(x, y) else null
        } ?: emptyList()
        if (points.isEmpty()) return
        blockTopLeftX = points.minOf { it.first }
        blockTopLeftY = points.minOf { it.second }
        blockBottomRightX = points.maxOf { it.first }
        blockBottomRightY = points.maxOf { it.second }
    }

    /**
     * True when [point] (in pixels of a page [width] x [height]) lies inside the block.
     */
    fun pointInPosition(point: Point, width: Int, height: Int): Boolean {
        val left = blockTopLeftX ?: return false
        val top = blockTopLeftY ?: return false
        val right = blockBottomRightX ?: return false
        val bottom = blockBottomRightY ?: return false
        val x = point.x.toDouble()
        val y = point.y.toDouble()
        return x >= left * width && x <= right * width && y >= top * height && y <= bottom * height
    }

    // Java-style accessors the content parser uses.

    @Ignore
    @JvmName("getIdCall")
    fun getId(): String = id

    @Ignore
    @JvmName("getPageIdCall")
    fun getPageId(): String = pageId

    @Ignore
    @JvmName("getOwningIssueIdCall")
    fun getOwningIssueId(): String = owningIssueId

    @Ignore
    @JvmName("getAddOnListCall")
    fun getAddOnList(): List<AddOn> = addOnList

    @Ignore
    @JvmName("setIdCall")
    fun setId(id: String) {
        this.id = id
    }

    @Ignore
    @JvmName("setPageIdCall")
    fun setPageId(pageId: String) {
        this.pageId = pageId
    }

    @Ignore
    @JvmName("setOwningIssueIdCall")
    fun setOwningIssueId(owningIssueId: String) {
        this.owningIssueId = owningIssueId
    }
}
