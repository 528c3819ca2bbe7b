package at.apa.pdfwlclient.ui.authentification

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.webkit.WebView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import org.robolectric.shadows.ShadowDialog
import testing.AppHost

/** Steps around tokens, device slots, vouchers and logout. */
object AccountSteps {
    const val API = "/device/rest/api"

    /** The app's stored settings (the device's clock moving on is written here, as the app reads it). */
    fun prefs(activity: Activity): SharedPreferences =
        activity.getSharedPreferences(activity.packageName + ".shared_prefs", Context.MODE_PRIVATE)

    /** The user opens the drawer and taps [itemId]; the app acts once the drawer has closed. */
    fun drawer(main: MainActivity, itemId: Int) {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        AppHost.waitFor(500) { false }
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        // the drawer slides closed (its animation's end, without frames to draw)
        drawer.closeDrawer(GravityCompat.START, false)
        AppHost.waitFor(500) { false }
    }

    /** The WebView (the host) hands a link the user tapped on the page to the app's client. */
    fun link(auth: Activity, url: String) {
        val web = auth.findViewById<WebView>(R.id.webView)
        web.webViewClient.shouldOverrideUrlLoading(web, url)
        AppHost.waitFor(500) { false }
    }

    /**
     * The user signs in on the publisher's page in the auth view (drawer "login"): the page hands
     * the app the sign-in server's tokens, the access token about to run out ([expiresIn] s).
     */
    fun oauthLogin(main: MainActivity, user: String, expiresIn: Int = 10) {
        drawer(main, R.id.nav_login)
        val auth = AppHost.follow(main)!!.get()
        val (access, refresh, _) = AppHost.backend.store.issueOAuthTokens(user)
        link(auth, "MPS.checkAboUserAndOauthLogin://?username=$user&access_token=$access&refresh_token=$refresh&expires_in=$expiresIn")
        check(AuthSteps.finished(auth) == 3081) { "OAuth login of $user not accepted" }
        AuthSteps.deliverResult(main, auth)
        check(AppHost.waitFor { AuthSteps.menuShows(main, R.id.nav_logout) }) { "not logged in" }
    }

    /** Other devices of [user] fill all its slots; this device's server-side login is gone. */
    fun slotsTakenByOtherDevices(user: String): List<backend.Device> {
        val store = AppHost.backend.store
        val account = store.users.getValue(user)
        store.devicesOf(user).forEach { it.aboUser = null }
        return (1..account.maxDevices).map { n ->
            store.registerDevice("other-device-$n", "ANDROID", "App_Android/1/1").also { store.bind(it, account) }
        }
    }

    /** The alert dialog showing [message], once it shows (null if none in time). */
    fun dialog(message: String, timeoutMs: Long = 15_000): AlertDialog? {
        var found: Dialog? = null
        AppHost.waitFor(timeoutMs) {
            found = ShadowDialog.getShownDialogs().lastOrNull {
                it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message
            }
            found != null
        }
        return found as AlertDialog?
    }

    fun answer(dialog: AlertDialog, button: Int = DialogInterface.BUTTON_POSITIVE) {
        dialog.getButton(button).performClick()
        AppHost.waitFor(500) { false }
    }

    /** The user types [code] on the abo code screen and confirms it with the keyboard's done key. */
    fun redeem(screen: Activity, code: String) {
        val edit = screen.findViewById<EditText>(R.id.abocode)
        edit.setText(code)
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppHost.waitFor(500) { false }
    }

    /** The first request to [path] (a prefix), once the app has sent it; the main looper runs meanwhile. */
    fun await(method: String, path: String, timeoutMs: Long = 15_000): backend.RecordedRequest? {
        AppHost.waitFor(timeoutMs) { AppHost.backend.requests(method, path).isNotEmpty() }
        return AppHost.backend.requests(method, path).firstOrNull()
    }

    /** The request's answer, once the stand-in has sent it. */
    fun status(request: backend.RecordedRequest): Int {
        AppHost.waitFor(10_000) { request.status != 0 }
        return request.status
    }
}
