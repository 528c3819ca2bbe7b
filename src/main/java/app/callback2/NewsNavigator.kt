/*
 * Declares the navigation, dialog and login-state callbacks that a news view exposes on top of
 * BaseView.
 */
package app.callback2

import app.ui.BaseView

interface NewsNavigator : BaseView {
    fun showRatingDialog()

    fun onLoginStateChanged(loggedIn: Boolean)

    fun openNewsTickerItem(channelId: String?, newsTickerItemId: String?)

    fun openChannelAnchor(channelId: String?, anchor: String?)

    fun showFragment(fragmentTag: String)
}
