/*
 * One issue edition, decoded from JSON with active read into isActive, and passed between Android
 * components as a Parcelable through the hand-written companion creator.
 */
package at.apa.pdfwlclient.data.model.api

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The edition (mutation) of an issue.
 */
@Serializable
data class MutationResponse(
    @SerialName("active")
    val isActive: Boolean = false,
    val name: String,
    val shortcut: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Written in constructor order; createFromParcel reads them back in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean is written as an int, 1 or 0, because createFromParcel reads it back as
        // readInt() != 0.
        parcel.writeInt(if (isActive) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(shortcut)
    }

    companion object CREATOR : Parcelable.Creator<MutationResponse> {
        override fun createFromParcel(parcel: Parcel): MutationResponse {
            // Both strings come from non-null properties, so the !! checks hold for parcels that
            // writeToParcel produced.
            return MutationResponse(
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MutationResponse?> {
            return arrayOfNulls(size)
        }
    }
}
