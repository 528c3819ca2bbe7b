package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * One of the most read articles of the region; [issueDate] is yyyy-MM-dd.
 */
@Serializable
data class TopArticlesResponse(
    val issueId: Int,
    val issueName: String? = null,
    val issueDate: String? = null,
    val newsItemId: Int,
    val newsItemTitle: String? = null
) {
    /**
     * Whether the article's issue is stored and readable; app-side only.
     */
    @Transient
    var isReadable: Boolean = false

    var readable: Boolean
        get() = isReadable
        @JvmName("setReadableAlias")
        set(value) {
            isReadable = value
        }
}
