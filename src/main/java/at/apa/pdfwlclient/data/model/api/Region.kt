/*
 * Region is both a kotlinx-serialization model and a Room entity keyed by its shortcut, read from
 * the JSON name shortcut.
 */
package at.apa.pdfwlclient.data.model.api

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Entity
data class Region(
    @PrimaryKey
    @SerialName("shortcut")
    var shortCut: String,

    var name: String? = null,

    @ColumnInfo(name = "defaultRegion")
    @SerialName("defaultRegion")
    var isDefaultRegion: Boolean = false,

    @ColumnInfo(name = "selected")
    var isSelected: Boolean = false,

    var regionGroupShortcut: String? = null

) : java.io.Serializable {
    // Not part of equals/hashCode/toString/copy; not stored by Room
    @Ignore
    var regionGroups: List<RegionGroup>? = null

    /**
     * The JvmName avoids a JVM signature clash with the property's generated getShortCut getter.
     */
    @Ignore
    @JvmName("getShortCutCall")
    fun getShortCut(): String = shortCut

    /**
     * Has no backing field; it forwards to isSelected, and the Ignore keeps Room from mapping a
     * second column.
     */
    @get:Ignore
    var selected: Boolean
        get() = isSelected
        /**
         * Renamed because isSelected already generates a JVM setSelected setter.
         */
        @JvmName("setSelectedAlias")
        set(value) {
            isSelected = value
        }
}
