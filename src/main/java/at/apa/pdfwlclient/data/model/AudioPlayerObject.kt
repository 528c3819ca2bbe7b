package at.apa.pdfwlclient.data.model

/**
 * What the audio player plays: a podcast feed or the articles of an issue read aloud, with the
 * title, subtitle and cover image shown above the playlist.
 */
data class AudioPlayerObject(
    val title: String?,
    val subtitle: String?,
    val imageUrl: String?,
    val playListItems: List<PlaylistItem>
) {
    /**
     * The feed url of a podcast; null for read-aloud issues.
     */
    var podcastUrl: String? = null
}
