package newsticker

/**
 * Rows of NewsTickerAdapter: a feed item or an ad placed between the items.
 */
sealed class NewsTickerListItem

data class ItemEntry(val item: NewsTickerItem) : NewsTickerListItem()

data class AdEntry(val ad: NewsTickerAd) : NewsTickerListItem()
