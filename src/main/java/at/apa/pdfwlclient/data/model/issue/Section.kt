/*
 * Room entity for one section of an issue, stored once per owning issue. The primary key pairs id
 * with owningIssueId, so one section id can appear under different issues, and deleting the Issue
 * row deletes its sections by cascade. The parsed news items live only in memory because Room
 * ignores newsItemList. The secondary constructor maps a null id to "". The explicit get/set
 * functions mirror the properties.
 */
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
/**
 * Room neither stores nor restores newsItemList, so a row read back from the database carries the
 * default empty list until setNewsItemList fills it again.
 */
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
) {
    /**
     * A parsed section xml; a missing id becomes "".
     */
    @Ignore
    constructor(id: String?, title: String?, sectionXml: String?, urlOfSectionZip: String?, bytesOfSectionZip: Int, newsItems: List<NewsItem>) :
        this(id = id ?: "", title = title, sectionXml = sectionXml, urlOfSectionZip = urlOfSectionZip, bytesOfSectionZip = bytesOfSectionZip, newsItemList = newsItems)

    // Java-style accessors the content parser uses.

    @Ignore
    @JvmName("getIdCall")
    fun getId(): String = id

    @Ignore
    @JvmName("getDirectoryCall")
    fun getDirectory(): String? = directory

    @Ignore
    @JvmName("getSectionXmlCall")
    fun getSectionXml(): String? = sectionXml

    @Ignore
    @JvmName("getOwningIssueIdCall")
    fun getOwningIssueId(): String = owningIssueId

    @Ignore
    @JvmName("getNewsItemListCall")
    fun getNewsItemList(): List<NewsItem> = newsItemList

    /**
     * Stores the given list reference as it is; nothing is copied.
     */
    @Ignore
    @JvmName("setNewsItemListCall")
    fun setNewsItemList(newsItemList: List<NewsItem>) {
        this.newsItemList = newsItemList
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

    /**
     * The Kotlin property isComplete already compiles to a JVM setter named setComplete, which is
     * why this one is renamed to setCompleteCall.
     */
    @Ignore
    @JvmName("setCompleteCall")
    fun setComplete(complete: Boolean) {
        this.isComplete = complete
    }
}
