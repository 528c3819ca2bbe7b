package newsticker

import java.io.Serializable

/**
 * One channel of the news ticker. Serializable because NewsTickerItemFragment receives it in its
 * arguments; items are filled in later, once the channel's feed has been loaded.
 */
data class NewsTickerChannel(
    val id: String,
    val title: String,
    val feedTitle: String,
    val feedUrl: String,
    val url: String,
    val section: String,
    var items: List<NewsTickerItem>,
    val ads: List<NewsTickerAd>,
    val isFreeContentVisible: Boolean,
    val isPaidContentVisible: Boolean
) : Serializable
