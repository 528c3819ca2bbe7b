package app.model

/**
 * A loadable item whose zip was downloaded, unzipped and parsed.
 */
data class DownloadedItem(
    val loadableItem: LoadableItem,
    val bytes: Long,
    val responseCode: Int
)
