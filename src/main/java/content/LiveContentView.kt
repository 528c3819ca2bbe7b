package content

import app.callback2.HomeView
import livechannel.LiveContentChannel

interface LiveContentView : HomeView {

    /**
     * Both the list and its entries may be null.
     */
    fun showLiveContent(liveContent: MutableList<LiveContentChannel?>?)

    fun navigateToChannel(channelId: String, anchor: String)
}
