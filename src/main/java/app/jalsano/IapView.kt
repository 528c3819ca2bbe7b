/*
 * Screen contract told whether native in-app purchasing is available.
 */
package app.jalsano

import app.ui.BaseView

interface IapView : BaseView {

    fun showIapAvailability(isAvailable: Boolean)

}
