package at.apa.pdfwlclient.data.model.issue

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.time.LocalDate
import java.util.Date

/**
 * Root of a stored issue. Its sub-issues, pages, sections, news items, blocks and add-ons are
 * separate rows that point at [id] through their owningIssueId, so deleting this row deletes them.
 */
@Entity
data class Issue(
    @PrimaryKey var id: String = "",
    var bytesOfAllZips: Long? = null,
    var isReadable: Boolean = false,
    var isFullyDownloaded: Boolean = false,
    var saveDate: Date? = null,
    var isDeleted: Boolean = false,
    var bezugsArt: String? = null,
    var banderoleUrl: String? = null,
    var statsId: String? = null,
    var width: Double? = null,
    var height: Double? = null,
    var newsItemCount: Int? = null,
    var pageCount: Int? = null,
    @Ignore var subIssueList: List<SubIssue> = emptyList()
) {
    /**
     * The issue xml's root: its zip size and sub-issues; the id is set later by the content parser.
     */
    @Ignore
    constructor(bytesOfAllZips: Long?, subIssueList: List<SubIssue>) : this(id = "", bytesOfAllZips = bytesOfAllZips, subIssueList = subIssueList)

    /**
     * Taken from the latest issue details, not stored.
     */
    @Ignore
    var isActive: Boolean = false

    @Ignore
    var visibilityDate: LocalDate? = null

    // Java-style accessors the content parser uses.

    @Ignore
    @JvmName("getIdCall")
    fun getId(): String = id

    @Ignore
    @JvmName("setIdCall")
    fun setId(id: String) {
        this.id = id
    }

    @Ignore
    @JvmName("getSubIssueListCall")
    fun getSubIssueList(): List<SubIssue> = subIssueList

    @Ignore
    @JvmName("setReadableCall")
    fun setReadable(readable: Boolean) {
        this.isReadable = readable
    }

    @Ignore
    @JvmName("setSaveDateCall")
    fun setSaveDate(saveDate: Date?) {
        this.saveDate = saveDate
    }

    @Ignore
    @JvmName("setBanderoleUrlCall")
    fun setBanderoleUrl(banderoleUrl: String?) {
        this.banderoleUrl = banderoleUrl
    }

    @Ignore
    @JvmName("setWidthCall")
    fun setWidth(width: Double?) {
        this.width = width
    }

    @Ignore
    @JvmName("setHeightCall")
    fun setHeight(height: Double?) {
        this.height = height
    }

    @Ignore
    @JvmName("setBezugsArtCall")
    fun setBezugsArt(bezugsArt: String?) {
        this.bezugsArt = bezugsArt
    }

    @Ignore
    @JvmName("setStatsIdCall")
    fun setStatsId(statsId: String?) {
        this.statsId = statsId
    }

    @Ignore
    @JvmName("setNewsItemCountCall")
    fun setNewsItemCount(newsItemCount: Int?) {
        this.newsItemCount = newsItemCount
    }

    @Ignore
    @JvmName("setPageCountCall")
    fun setPageCount(pageCount: Int?) {
        this.pageCount = pageCount
    }
}
