/*
 * View contract that receives live content channels and shows toast messages as error snackbars.
 */
package content

import app.callback2.HomeView
import livechannel.LiveContentChannel

interface LiveContentView : HomeView {

    fun showLiveContent(liveContent: List<LiveContentChannel>)

    fun navigateToChannel(channelId: String?, anchor: String?)

    fun showToast(messageId: Int) = showErrorSnackbar(messageId)
}
