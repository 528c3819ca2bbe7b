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
     * Taken from the latest issue details, not stored.
     */
    @Ignore
    var isActive: Boolean = false

    @Ignore
    var visibilityDate: LocalDate? = null
}
