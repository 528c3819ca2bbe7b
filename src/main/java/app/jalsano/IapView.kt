package app.jalsano

import app.base.BaseView

interface IapView : BaseView {

    /**
     * isAvailable is false when the flag is off or unknown.
     */
    fun showIapAvailability(isAvailable: Boolean)

}
