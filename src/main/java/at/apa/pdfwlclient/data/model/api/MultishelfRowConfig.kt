package at.apa.pdfwlclient.data.model.api

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON field "id" fills categoryId, which is also this Room entity's primary key.
 */
@Serializable
@Entity
data class MultishelfRowConfig(
    @PrimaryKey
    @SerialName("id") var categoryId: Int? = null,
    var key: String? = null,
    var order: Int? = null,
    var pageSize: Int? = null,
    var title: String? = null,
    val showAllLabel: String? = null
) {
    // Not stored by Room and not part of equals, hashCode, toString or copy.
    @Ignore
    var shelfIssuesResponse: ShelfIssuesResponse? = null

    /**
     * Room does not store this either, so rows read from the database start at position 0.
     */
    @Ignore
    var snappedToPosition: Int = 0
}
