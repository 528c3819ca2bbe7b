package at.apa.pdfwlclient.data.model.issue

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index

/**
 * A PDF page of a sub-issue. Its news items and blocks come from the page xml, which arrives with
 * the page zip; until then the page is not complete.
 */
@Entity(
    primaryKeys = ["id", "owningIssueId"],
    foreignKeys = [ForeignKey(entity = Issue::class, parentColumns = ["id"], childColumns = ["owningIssueId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("owningIssueId")]
)
data class Page(
    var id: String = "",
    var owningIssueId: String = "",
    var number: String? = null,
    var chapter: String? = null,
    var pageXml: String? = null,
    var isAdPage: Boolean? = null,
    var isDoublePage: Boolean? = null,
    var urlOfPageZip: String? = null,
    var bytesOfPageZip: Int = 0,
    var thumbnail: String? = null,
    var width: Double? = null,
    var height: Double? = null,
    var pdf: String? = null,
    var popover: String? = null,
    var directory: String? = null,
    var isComplete: Boolean = false,
    var customKey: String? = null,
    var subIssueId: String = "",
    @Ignore var newsItemList: List<NewsItem> = emptyList(),
    @Ignore var blockList: List<Block> = emptyList()
) {
    /**
     * A parsed page xml: only its news items and blocks.
     */
    @Ignore
    constructor(newsItems: List<NewsItem>, blocks: List<Block>) : this(newsItemList = newsItems, blockList = blocks)

    /**
     * Set by the PDF reader once it has replaced its placeholder with the complete page.
     */
    @Ignore
    var isFullyLoadedInPDFReader: Boolean = false

    // Java-style accessors the content parser uses.

    @Ignore
    @JvmName("getIdCall")
    fun getId(): String = id

    @Ignore
    @JvmName("getDirectoryCall")
    fun getDirectory(): String? = directory

    @Ignore
    @JvmName("getPageXmlCall")
    fun getPageXml(): String? = pageXml

    @Ignore
    @JvmName("getNumberCall")
    fun getNumber(): String? = number

    @Ignore
    @JvmName("getOwningIssueIdCall")
    fun getOwningIssueId(): String = owningIssueId

    @Ignore
    @JvmName("getNewsItemListCall")
    fun getNewsItemList(): List<NewsItem> = newsItemList

    @Ignore
    @JvmName("getBlockListCall")
    fun getBlockList(): List<Block> = blockList

    @Ignore
    @JvmName("setNewsItemListCall")
    fun setNewsItemList(newsItemList: List<NewsItem>) {
        this.newsItemList = newsItemList
    }

    @Ignore
    @JvmName("setBlockListCall")
    fun setBlockList(blockList: List<Block>) {
        this.blockList = blockList
    }

    @Ignore
    @JvmName("setOwningIssueIdCall")
    fun setOwningIssueId(owningIssueId: String) {
        this.owningIssueId = owningIssueId
    }

    @Ignore
    @JvmName("setSubIssueIdCall")
    fun setSubIssueId(subIssueId: String) {
        this.subIssueId = subIssueId
    }

    @Ignore
    @JvmName("setDirectoryCall")
    fun setDirectory(directory: String?) {
        this.directory = directory
    }

    @Ignore
    @JvmName("setCompleteCall")
    fun setComplete(complete: Boolean) {
        this.isComplete = complete
    }
}
