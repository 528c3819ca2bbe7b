package at.apa.pdfwlclient.data.model.issue

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index

/**
 * A section (ressort) of a sub-issue. Its news items come from the section xml; sections built
 * from the page chapters of issues without sections are virtual.
 */
@Entity(
    primaryKeys = ["id", "owningIssueId"],
    foreignKeys = [ForeignKey(entity = Issue::class, parentColumns = ["id"], childColumns = ["owningIssueId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("owningIssueId")]
)
data class Section(
    var id: String = "",
    var owningIssueId: String = "",
    var title: String? = null,
    var sectionXml: String? = null,
    var urlOfSectionZip: String? = null,
    var bytesOfSectionZip: Int = 0,
    var directory: String? = null,
    var isComplete: Boolean = false,
    var subIssueId: String = "",
    @Ignore var newsItemList: List<NewsItem> = emptyList(),
    var type: String? = null,
    var order: Int? = null,
    var ressortOrder: Int = 0,
    var isVirtual: Boolean = false
)
