package app.download

/**
 * Download progress of one issue (content group), counted in bytes and in finished items.
 */
data class GroupProgress(
    val groupId: String,
    val totalBytes: Long,
    val groupName: String?,
    val totalFiles: Int,
    val directory: String?,
    var isPaused: Boolean
) {
    var downloadedBytes: Long = 0
    var downloadedCount: Int = 0

    val totalCount: Int
        get() = totalFiles

    val issueId: String
        get() = groupId

    val isFinished: Boolean
        get() = downloadedCount >= totalFiles

    fun addBytes(bytes: Long) {
        downloadedBytes += bytes
    }

    fun incrementCount() {
        downloadedCount++
    }

    /**
     * Progress in percent (0..100), by bytes when the total is known, else by finished items.
     */
    fun calculateProgress(): Float {
        val progress = when {
            totalBytes > 0 -> downloadedBytes * 100f / totalBytes
            totalFiles > 0 -> downloadedCount * 100f / totalFiles
            else -> 0f
        }
        return progress.coerceAtMost(100f)
    }
}
