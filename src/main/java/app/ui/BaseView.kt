package app.ui

import android.content.Context

/**
 * MVP view contract shared by the screens; BasePresenter is bound to it. The base activity and
 * fragments implement the members; a view that does not show them keeps the defaults.
 */
interface BaseView {

    fun showSnackbar(messageId: Int) {}

    fun showErrorSnackbar(messageId: Int) {}

    fun showSnackbarText(text: String) {}

    fun showClosableSnackbar(message: String) {}

    fun showErrorSnackbarText(message: String) {}

    fun showLoading() {}

    fun hideLoading() {}

    fun getViewContext(): Context? = null

    fun showError(messageId: Int) = showErrorSnackbar(messageId)

}
