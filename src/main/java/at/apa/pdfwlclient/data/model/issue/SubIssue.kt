/*
 * Room entity for one sub-issue, keyed by its id together with the owning issue's id and deleted
 * by cascade with that Issue row. pageList and sectionList are ignored by Room, so they only hold
 * what the parser assigns. issueOrMutationName falls back to mutationName when issueName is null
 * or empty. For example, issueName "" and mutationName "Nord" give "Nord". The get/set functions
 * mirror the properties under JVM names ending in Call.
 */
package at.apa.pdfwlclient.data.model.issue

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import java.time.LocalDate

/**
 * One ISSUE entry of an issue xml. The main issue lists itself and its sub-issues, so every issue
 * has at least one.
 */
@Entity(
    primaryKeys = ["id", "owningIssueId"],
    foreignKeys = [ForeignKey(entity = Issue::class, parentColumns = ["id"], childColumns = ["owningIssueId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("owningIssueId")]
)
/**
 * Every column but the two key parts is nullable, so an entry whose optional attributes are
 * missing can still be stored.
 */
data class SubIssue(
    var id: String = "",
    var owningIssueId: String = "",
    var directory: String? = null,
    var issueName: String? = null,
    var mutationName: String? = null,
    var mutationShortcut: String? = null,
    var contentType: String? = null,
    var bytesOfAllZips: Long? = null,
    var issueDate: LocalDate? = null,
    var thumbnailUrl: String? = null,
    var pathOfIssueXml: String? = null,
    @Ignore var pageList: List<Page> = emptyList(),
    @Ignore var sectionList: List<Section> = emptyList()
) {
    /**
     * The issue name, or the mutation name when the issue has none.
     */
    val issueOrMutationName: String?
        get() = if (issueName.isNullOrEmpty()) mutationName else issueName

    // Java-style accessors the content parser uses.

    @Ignore
    @JvmName("getIdCall")
    fun getId(): String = id

    @Ignore
    @JvmName("getDirectoryCall")
    fun getDirectory(): String? = directory

    /**
     * Returns the in-memory list, which is the empty default for a row Room has read, since the
     * list is not a column.
     */
    @Ignore
    @JvmName("getPageListCall")
    fun getPageList(): List<Page> = pageList

    @Ignore
    @JvmName("getSectionListCall")
    fun getSectionList(): List<Section> = sectionList

    @Ignore
    @JvmName("getIssueDateCall")
    fun getIssueDate(): LocalDate? = issueDate

    /**
     * Null is accepted and leaves the date unknown.
     */
    @Ignore
    @JvmName("setIssueDateCall")
    fun setIssueDate(issueDate: LocalDate?) {
        this.issueDate = issueDate
    }

    @Ignore
    @JvmName("getMutationShortcutCall")
    fun getMutationShortcut(): String? = mutationShortcut

    @Ignore
    @JvmName("setMutationShortcutCall")
    fun setMutationShortcut(mutationShortcut: String?) {
        this.mutationShortcut = mutationShortcut
    }

    @Ignore
    @JvmName("getContentTypeCall")
    fun getContentType(): String? = contentType

    @Ignore
    @JvmName("setContentTypeCall")
    fun setContentType(contentType: String?) {
        this.contentType = contentType
    }

    @Ignore
    @JvmName("setOwningIssueIdCall")
    fun setOwningIssueId(owningIssueId: String) {
        this.owningIssueId = owningIssueId
    }

    @Ignore
    @JvmName("setThumbnailUrlCall")
    fun setThumbnailUrl(thumbnailUrl: String?) {
        this.thumbnailUrl = thumbnailUrl
    }

    @Ignore
    @JvmName("setPathOfIssueXmlCall")
    fun setPathOfIssueXml(pathOfIssueXml: String?) {
        this.pathOfIssueXml = pathOfIssueXml
    }
}
