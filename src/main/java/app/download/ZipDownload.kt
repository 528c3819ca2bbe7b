package app.download

/**
 * One zip of an issue download. [type] is the id of the issue part the zip holds (e.g. "100101"
 * for page_100101_1.zip), [index] its kind ("issue", "sub_issue", "page" or "section") and
 * [xmlFileName] the path of its xml inside the issue folder.
 */
data class ZipDownload(
    val type: String,
    val url: String,
    val issueId: String,
    val isPaused: Boolean,
    val order: Int,
    val priority: Int,
    val index: String,
    val xmlFileName: String,
    val thumbnailUrl: String?,
    val banderoleUrl: String?,
    val contentLength: Long?,
    val width: Double? = null,
    val height: Double? = null,
    val openFromBackgroundPush: Boolean = false,
    val bezugsart: String? = null,
    val statsId: String? = null,
    val newsItemCount: Int? = null,
    val pageCount: Int? = null
)
