package at.apa.pdfwlclient.data.model

/**
 * What the audio player plays: a podcast feed or the articles of an issue read aloud, with the
 * title, subtitle and cover image shown above the playlist.
 */
data class AudioPlayerObject(
    val issueName: String?,
    val issueDate: String?,
    val thumbnailUrl: String?,
    val playlistItems: List<PlaylistItem>
) {
    // The names the player screens read the fields under.

    val title: String?
        get() = issueName

    val subtitle: String?
        get() = issueDate

    val imageUrl: String?
        get() = thumbnailUrl

    val playListItems: List<PlaylistItem>
        get() = playlistItems

    @JvmName("getPlayListItemsCall")
    fun getPlayListItems(): List<PlaylistItem> = playlistItems

    /**
     * The feed url of a podcast; null for read-aloud issues.
     */
    var podcastUrl: String? = null

    @JvmName("setPodcastUrlCall")
    fun setPodcastUrl(podcastUrl: String?) {
        this.podcastUrl = podcastUrl
    }
}
