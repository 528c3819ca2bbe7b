/*
 * Reads or deletes the PodcastProgress stored for a guid. Reading returns null when nothing
 * matches.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

import at.apa.pdfwlclient.data.model.PodcastProgress

@Dao
abstract class PodcastProgressDao : BaseDao<PodcastProgress>() {
    @Query("SELECT * FROM PodcastProgress WHERE guid = :guid")
    abstract fun getPodcastProgress(guid: String): PodcastProgress?

    @Query("DELETE FROM PodcastProgress WHERE guid = :guid")
    abstract fun deletePodcastProgress(guid: String)
}
