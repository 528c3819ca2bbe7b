/*
 * Room result pairing one embedded region group with all regions whose regionGroupShortcut equals
 * the group's shortcut.
 */
package at.apa.pdfwlclient.data.model.api

import androidx.room.Embedded
import androidx.room.Relation
import java.io.Serializable

data class RegionGroupWithRegions(
    @Embedded val regionGroup: RegionGroup,
    @Relation(
        parentColumn = "shortcut",
        entityColumn = "regionGroupShortcut"
    )
    val regions: List<Region>
) : Serializable
