package at.apa.pdfwlclient.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Contains the playback progress of a podcast entry, keyed by its guid
 */
@Entity
class PodcastProgress(
    @PrimaryKey var guid: String,
    var progress: Int
)
