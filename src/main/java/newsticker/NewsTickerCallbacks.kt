/*
 * Declares the events a news ticker screen receives beyond HomeView: loaded items, errors with
 * codes and messages, item clicks, and a parse hook that does nothing by default.
 */
package newsticker

import app.callback2.HomeView
import newsticker.NewsTickerItem
import newsticker.NewsTickerItemsWithContentTypes

interface NewsTickerCallbacks : HomeView {
    fun onItemsLoaded(newsTickerItemsWithContentTypes: NewsTickerItemsWithContentTypes)
    fun onError(aboResultCode: String?, customerErrorMessage: String?, customerErrorCode: String?)
    fun onItemClicked(item: NewsTickerItem)
    fun onNewsTickerItemsWithContentTypesParsed(newsTickerItemsWithContentTypes: NewsTickerItemsWithContentTypes) {}
}
