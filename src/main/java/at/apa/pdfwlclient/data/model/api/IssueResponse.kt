/*
 * IssueResponse models one issue as it arrives in JSON through kotlinx.serialization, with dates
 * converted by LocalDateSerializer, and it can also cross Android component boundaries as a
 * Parcelable. Beside the decoded fields sit three @Transient fields for local download and reading
 * state, which decoding never fills and which start as -1, paused and not readable. writeToParcel
 * and CREATOR.createFromParcel must handle the same fields in the same order, and sub-issues go
 * through that same pair recursively.
 */
package at.apa.pdfwlclient.data.model.api

import android.os.Parcel
import android.os.Parcelable
import app.util.LocalDateSerializer
import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class IssueResponse(
    val issueId: String,

    @Serializable(with = LocalDateSerializer::class)
    val issueDate: LocalDate,

    @Serializable(with = LocalDateSerializer::class)
    val visibleDate: LocalDate? = null,

    val issueName: String,

    val firstPageThumbUrl: String,

    val mutation: MutationResponse,

    @SerialName("active")
    var isActive: Boolean = false,

    @SerialName("alreadyPurchased")
    var isAlreadyPurchased: Boolean = false,

    var banderoleUrl: String? = null,
    var contentTypes: List<String>? = null,
    var hasSubIssues: Boolean = false,
    var issueDirectory: String? = null,
    var issueVersion: Int = 0,
    var newsItemCount: Int? = null,
    var pageCount: Int? = null,
    var subIssues: List<IssueResponse>? = null,
    var statsId: String? = null,
    var thumbHeight: Int = 0,
    var thumbWidth: Int = 0,
    var zipBytes: Int = 0,

    @Transient
    var downloadProgress: Float = -1f,

    @Transient
    var isDownloadPaused: Boolean = true,

    @Transient
    var isReadable: Boolean = false
) : Parcelable {
    // Progress values above 100 are capped at 100
    fun changeProgress(downloadProgress: Float, downloadPaused: Boolean) {
        // Exactly 100 is kept as given, 150 becomes 100, and negative values such as the -1
        // default are stored unchanged; NaN matches neither branch, so the old progress stays.
        if (downloadProgress <= 100) {
            this.downloadProgress = downloadProgress
        } else if (downloadProgress > 100) {
            this.downloadProgress = 100f
        }
        // The pause flag is set whatever the progress value was.
        isDownloadPaused = downloadPaused
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.issueId)
        // LocalDate is written through Java serialization, and a null visibleDate is written as
        // null so that readSerializable returns null for it.
        parcel.writeSerializable(this.issueDate)
        parcel.writeSerializable(this.visibleDate)
        parcel.writeString(this.issueName)
        parcel.writeString(this.firstPageThumbUrl)
        // The mutation is written inline with no presence marker, so the reader must call
        // MutationResponse.CREATOR at exactly this position.
        this.mutation.writeToParcel(parcel, flags)
        // Booleans travel as 1 or 0 and are read back as true for any nonzero int.
        parcel.writeInt(if (this.isActive) 1 else 0)
        parcel.writeInt(if (this.isAlreadyPurchased) 1 else 0)
        parcel.writeString(this.banderoleUrl)
        parcel.writeStringList(this.contentTypes)
        parcel.writeInt(if (this.hasSubIssues) 1 else 0)
        parcel.writeString(this.issueDirectory)
        parcel.writeInt(this.issueVersion)
        // A nullable Int is written as a presence flag and then its value, so pageCount 12 writes
        // 1 then 12, while null writes only 0.
        if (this.newsItemCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            newsItemCount?.let { parcel.writeInt(it) }
        }
        if (this.pageCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            pageCount?.let { parcel.writeInt(it) }
        }
        if (this.subIssues == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count is written before the elements so that the reader can size the list with
            // MutableList(count).
            parcel.writeInt(subIssues!!.size)
            for (subIssue in subIssues!!)
                subIssue.writeToParcel(parcel, flags)
        }
        parcel.writeString(this.statsId)
        parcel.writeInt(this.thumbHeight)
        parcel.writeInt(this.thumbWidth)
        parcel.writeInt(this.zipBytes)
        // The transient download state is parcelled even though JSON never carries it, so it
        // survives a parcel round trip but not a reload from JSON.
        parcel.writeFloat(this.downloadProgress)
        parcel.writeInt(if (this.isDownloadPaused) 1 else 0)
        parcel.writeInt(if (this.isReadable) 1 else 0)
    }

    /**
     * Non-null strings are read with !!, so a parcel missing them throws instead of yielding null.
     */
    // Shorter names some adapters use for the flags above.

    @JvmName("setReadableCall")
    fun setReadable(readable: Boolean) {
        // Kotlin generates a JVM setter named setReadable for isReadable, so this function needs
        // its own JvmName to avoid a signature clash.
        isReadable = readable
    }

    @JvmName("setSubIssuesCall")
    fun setSubIssues(subIssues: List<IssueResponse>?) {
        // Only the list is replaced, and hasSubIssues keeps its current value.
        this.subIssues = subIssues
    }

    /**
     * The readable, active and alreadyPurchased properties have no backing field of their own and
     * read and write the is-prefixed fields. Their setters are renamed to avoid JVM clashes.
     */
    var readable: Boolean
        get() = isReadable
        @JvmName("setReadableAlias")
        set(value) {
            isReadable = value
        }

    var alreadyPurchased: Boolean
        get() = isAlreadyPurchased
        @JvmName("setAlreadyPurchasedAlias")
        set(value) {
            isAlreadyPurchased = value
        }

    var active: Boolean
        get() = isActive
        @JvmName("setActiveAlias")
        set(value) {
            isActive = value
        }

    /**
     * Android looks up the Parcelable creator by the field name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<IssueResponse> {
        override fun createFromParcel(parcel: Parcel): IssueResponse {
            // The arguments are read in constructor order, which matches the write order.
            // Sub-issues are rebuilt by calling createFromParcel recursively once per counted
            // entry.
            return IssueResponse(
                parcel.readString()!!,
                parcel.readSerializable() as LocalDate,
                parcel.readSerializable() as LocalDate?,
                parcel.readString()!!,
                parcel.readString()!!,
                MutationResponse.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) { createFromParcel(parcel) },
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )

        }

        /**
         * The array comes back filled with nulls, ready for the caller to populate.
         */
        override fun newArray(size: Int): Array<IssueResponse?> {
            return arrayOfNulls(size)
        }

    }
}
