package newsticker

import java.io.Serializable

/**
 * Ad slot of a channel: position is the index among the items it is inserted at, height in dp.
 */
data class NewsTickerAd(
    val adId: String,
    val position: Int,
    val height: Int
) : Serializable
