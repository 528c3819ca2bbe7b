package newsticker

import java.io.Serializable

/**
 * One entry of a channel's feed. date is the raw RFC 1123 pubDate, contentType the paid content
 * type (empty for free items); layoutType is assigned by NewsTickerPresenter from the position.
 */
data class NewsTickerItem(
    val itemId: String,
    val itemTitle: String,
    val url: String,
    val lead: String,
    val category: String,
    val date: String,
    val imageUrl: String,
    val contentType: String,
    var layoutType: Int = 0
) : Serializable {
    // The names the adapter reads these fields under.

    val guid: String
        get() = itemId

    val title: String
        get() = itemTitle

    val type: Int
        get() = layoutType

    val link: String
        get() = url
}
