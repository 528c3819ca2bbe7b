package feed

/** Represents a single video entry parsed from the RSS feed. */
data class VideoItem(
    val title: String?,
    val imageUrl: String?,
    val videoUrl: String?
)
