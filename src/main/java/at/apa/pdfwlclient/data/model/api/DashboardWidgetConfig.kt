/*
 * Describes one dashboard widget that is both parsed from JSON and stored as a Room entity, keyed
 * by categoryId, which maps to the JSON key id.
 */
package at.apa.pdfwlclient.data.model.api

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Entity
data class DashboardWidgetConfig(
    @PrimaryKey
    @SerialName("id")
    var categoryId: Int? = null,
    var key: String? = null,
    var queryMode: String? = null,
    var pageSize: Int? = null,
    var title: String? = null,
    val showAllLabel: String? = null
) {
    /**
     * Room does not persist this, so it is null on any instance read back from the database.
     */
    @Ignore
    var shelfIssuesResponse: ShelfIssuesResponse? = null

    /**
     * Also skipped by Room, so it starts at 0 for each loaded instance.
     */
    @Ignore
    var snappedToPosition: Int = 0
}
