package newsticker

/**
 * Items handed to the channel page, with the content types that count as premium.
 */
data class NewsTickerItemsWithContentTypes(
    val items: List<NewsTickerItem>,
    val contentTypes: Set<String>
)
