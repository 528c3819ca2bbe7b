package newsticker

/**
 * A channel's loaded items together with the stored premium content types.
 */
data class NewsTickerData(
    val newsTickerItems: List<NewsTickerItem>,
    val premiumContentTypes: Set<String>
)
