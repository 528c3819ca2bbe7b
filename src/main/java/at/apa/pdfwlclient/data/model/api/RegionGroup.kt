/*
 * Room entity and kotlinx/Java serializable model for a region group, keyed in the database by its
 * shortcut.
 */
package at.apa.pdfwlclient.data.model.api

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.Transient
import java.io.Serializable

@kotlinx.serialization.Serializable
@Entity
data class RegionGroup(
    @PrimaryKey
    var shortcut: String,
    var name: String? = null
) : Serializable {
    // UI-only state, neither stored nor serialized
    @Ignore
    @Transient
    var isExpanded: Boolean = false

    /**
     * Equality rests on shortcut alone, matching the primary key, so groups differing only in name
     * or isExpanded compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RegionGroup

        return shortcut == other.shortcut
    }

    override fun hashCode(): Int {
        return shortcut.hashCode()
    }
}
