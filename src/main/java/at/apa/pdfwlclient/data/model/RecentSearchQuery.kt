/*
 * Room entity for a recent search, keyed by the query text itself.
 */
package at.apa.pdfwlclient.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class RecentSearchQuery(@PrimaryKey val query: String)
