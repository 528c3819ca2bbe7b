/*
 * Home view that also receives the loaded list of news ticker channels.
 */
package newsticker

import app.callback2.HomeView
import newsticker.NewsTickerChannel

interface NewsTickerView : HomeView {
    fun showNewsTickerChannels(newsTickerChannels: List<NewsTickerChannel>)
}
