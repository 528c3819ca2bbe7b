/*
 * An article row of a stored issue, keyed by article id, owning issue and owner, and removed
 * together with its issue through the cascading foreign key. Each Call-named function gets its own
 * JVM name, because a plain getId() or setOwnerId() would clash with the accessors Kotlin
 * generates for the property of the same name. addOnList lives in memory only. isBookmarked,
 * isParsedFromSectionXml and isVirtual stay false until code sets them.
 */
package at.apa.pdfwlclient.data.model.issue

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index

/**
 * An article. The same article is stored once per owner: the page whose xml lists it and the
 * section whose xml lists it ([ownerId]).
 */
@Entity(
    primaryKeys = ["id", "owningIssueId", "ownerId"],
    foreignKeys = [ForeignKey(entity = Issue::class, parentColumns = ["id"], childColumns = ["owningIssueId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("owningIssueId")]
)
data class NewsItem(
    var id: String = "",
    var toolbartag: String? = null,
    var level: Int? = null,
    var customKey: String? = null,
    var html: String? = null,
    var mail: String? = null,
    var text: String? = null,
    var title: String? = null,
    var sharinglink: String? = null,
    var pageId: String? = null,
    var pageNumber: String? = null,
    var textChars: Int? = null,
    var lead: String? = null,
    @Ignore var addOnList: List<AddOn> = emptyList(),
    var owningIssueId: String = "",
    var ownerId: String = "",
    var sectionId: String? = null,
    var directory: String? = null,
    var isBookmarked: Boolean = false,
    var isParsedFromSectionXml: Boolean = false,
    var pageOrder: Int? = null,
    var isShowOnTop: Boolean = false,
    var ressort: String? = null,
    var isVirtual: Boolean = false
) {
    // Java-style accessors the content parser uses.

    @Ignore
    @JvmName("getIdCall")
    fun getId(): String = id

    @Ignore
    @JvmName("getOwnerIdCall")
    fun getOwnerId(): String = ownerId

    @Ignore
    @JvmName("getOwningIssueIdCall")
    fun getOwningIssueId(): String = owningIssueId

    /**
     * Room does not store this list, so it holds only what was assigned in memory.
     */
    @Ignore
    @JvmName("getAddOnListCall")
    fun getAddOnList(): List<AddOn> = addOnList

    @Ignore
    @JvmName("setBookmarkedCall")
    fun setBookmarked(bookmarked: Boolean) {
        this.isBookmarked = bookmarked
    }

    @Ignore
    @JvmName("setDirectoryCall")
    fun setDirectory(directory: String?) {
        this.directory = directory
    }

    /**
     * ownerId is part of the primary key, so the same article stored under a page and under a
     * section gives two rows; set it before inserting.
     */
    @Ignore
    @JvmName("setOwnerIdCall")
    fun setOwnerId(ownerId: String) {
        this.ownerId = ownerId
    }

    /**
     * When a row is inserted, owningIssueId must match an existing Issue id, since the foreign key
     * points at Issue.id.
     */
    @Ignore
    @JvmName("setOwningIssueIdCall")
    fun setOwningIssueId(owningIssueId: String) {
        this.owningIssueId = owningIssueId
    }

    @Ignore
    @JvmName("setPageIdCall")
    fun setPageId(pageId: String?) {
        this.pageId = pageId
    }

    @Ignore
    @JvmName("setPageNumberCall")
    fun setPageNumber(pageNumber: String?) {
        this.pageNumber = pageNumber
    }

    @Ignore
    @JvmName("setParsedFromSectionXmlCall")
    fun setParsedFromSectionXml(parsedFromSectionXml: Boolean) {
        this.isParsedFromSectionXml = parsedFromSectionXml
    }

    @Ignore
    @JvmName("setSectionIdCall")
    fun setSectionId(sectionId: String?) {
        this.sectionId = sectionId
    }
}
