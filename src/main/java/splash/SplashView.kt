package splash

import android.content.Context
import app.ui.BaseView

/**
 * The splash screen as SplashPresenter drives it: device registration and patch, the init calls,
 * and the error and retry states of the start.
 */
interface SplashView : BaseView {

    val context: Context

    fun onDeviceNotRegistered()

    fun onDeviceAlreadyRegistered()

    fun onRegistrationSuccessful()

    fun onPatchDeviceSuccessful()

    fun onInvalidDevice()

    fun onInitManagerComplete()

    fun clearKeepOnScreen()

    fun showError(errorMessage: String)

    fun showRegistrationError(errorMessage: String)

    fun showRetry()

    // SplashPresenter's names for the steps above.
    fun openShelf() = onInitManagerComplete()

    fun onDevicePatched() = onPatchDeviceSuccessful()

    fun onDeviceRegistered() = onRegistrationSuccessful()

    fun showInvalidDeviceIdDialog() = onInvalidDevice()
}
