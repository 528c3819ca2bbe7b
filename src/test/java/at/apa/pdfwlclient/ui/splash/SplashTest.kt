/*
 * Tests later app starts and the splash screen's gates, using Screens to launch, follow and close
 * activities as a user would. Screens keeps the ActivityControllers it started or followed; settle
 * and leave take them through pause, stop and destroy, so a test can finish one start and launch
 * again in the same process. Dialogs come from Robolectric's record of shown dialogs, the last
 * still showing taken as the top one.
 */
package at.apa.pdfwlclient.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.onboarding.OnboardingActivity
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.AppHost
import testing.HostRunner

/** Later starts of the app and the splash's gates against the backend stand-in (first start: StartTest). */
@RunWith(HostRunner::class)
class SplashTest {

    @Test
    fun laterStartKeepsTheDeviceIdAndOpensMainDirectly() {
        // First start and leave run before clearRequests, so the counts below see only the second
        // launch's calls.
        AppHost.device()
        Screens.firstStart()
        Screens.leave()
        val backend = AppHost.backend
        backend.clearRequests()

        val main = Screens.follow(Screens.launch())
        assertTrue(main is MainActivity)
        // No registration call: the device id stored by the first start is reused.
        assertTrue(backend.requests("POST", "/device/rest/registration").isEmpty())
        assertEquals(1, backend.requests("PATCH", "/device/rest/api/device").size)
        assertEquals(1, backend.requests("GET", "/device/rest/api/applicationSettings").size)
    }

    @Test
    fun deviceTheServerNoLongerKnowsIsRegisteredAgainAfterRetry() {
        AppHost.device()
        Screens.firstStart()
        Screens.leave()
        val backend = AppHost.backend
        // Emptying the server's devices and expiring its tokens leaves the app with an id and a
        // token the server no longer accepts.
        backend.store.devices.clear()
        backend.expireTokens()
        backend.clearRequests()

        // The stored token is refused (401 Bad credentials): error with retry.
        val splash = Screens.launch()
        AppHost.waitFor { Screens.dialog() != null }
        assertTrue(Screens.dialogTexts().contains(splash.getString(R.string.error_device_patch)))
        // Retry: a new token is refused for the unknown device id (400 invalid_grant_deviceid), so the device registers anew.
        Screens.press(DialogInterface.BUTTON_POSITIVE)
        val main = Screens.follow(splash)
        assertTrue(main is MainActivity)
        // The first token request after the retry is the refused one; the registration that
        // follows adds the only device to the emptied store.
        assertEquals(400, backend.requests("POST", "/device/rest/api/auth/token").first().status)
        assertEquals(1, backend.requests("POST", "/device/rest/registration/registerDevice").size)
        assertEquals(1, backend.store.devices.size)
    }

    @Test
    fun expiredClientVersionShowsTheServersMessageInANonCancelableUpdateDialog() {
        AppHost.device()
        // The minimum is set to Int.MAX_VALUE, so the installed version is treated as too old.
        AppHost.backend.setMinClientVersionCode(Int.MAX_VALUE)
        val splash = Screens.launch()
        val message = "Diese Version der App wird nicht mehr unterstützt. Bitte aktualisieren Sie die App."
        AppHost.waitFor { Screens.dialogs().any { message in Screens.texts(it) } }
        val dialog = Screens.dialogs().single { message in Screens.texts(it) } as AlertDialog
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(splash.getString(R.string.buttontext_update_client), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        // While the dialog is up the splash moves on to no screen: follow gives null after 2 s.
        assertNull(AppHost.follow(splash, 2_000))

        // The negative button ends the app: the splash finishes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHost.waitFor { splash.isFinishing }
        assertTrue(splash.isFinishing)
    }

    @Test
    fun updateInfoOfTheSettingsIsOfferedOnMainAndOpensItsUrl() {
        AppHost.device()
        // A latest version of Int.MAX_VALUE makes the settings announce a newer version, offered
        // as a dialog once main is shown.
        AppHost.backend.setLatestClientVersionCode(Int.MAX_VALUE)
        val main = Screens.firstStart()
        AppHost.waitFor { Screens.dialogs().any { "Eine neue Version der App ist verfügbar." in Screens.texts(it) } }
        val dialog = Screens.dialogs().single { "Eine neue Version der App ist verfügbar." in Screens.texts(it) } as AlertDialog
        assertTrue(Screens.texts(dialog).contains(main.getString(R.string.update_version_info_dialog_header)))

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // peek leaves the recorded intent in place; nextStartedActivity then takes it off.
        AppHost.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The update page lies under the backend's baseUrl, so the expected URL is built from it.
        assertEquals(AppHost.backend.baseUrl + "/web/update.html", view.dataString)
    }
}

/** The test's screens: starts, follows and closes them as the user does. */
object Screens {
    /**
     * Controllers in the order they were tracked; leave closes them newest first.
     */
    private val open = mutableListOf<ActivityController<Activity>>()

    /**
     * Adds a non-null controller to the list and returns its activity; a null controller, as from
     * a follow that timed out, gives null.
     */
    private fun track(controller: ActivityController<Activity>?): Activity? = controller?.also { open += it }?.get()

    /**
     * Every launch through here also marks the network validated; the !! fails if AppHost gives no
     * controller.
     */
    fun launch(): Activity = track(AppHost.launch().also { validatedNetwork() })!!

    /** The device's network is validated, as a working network is on a device (WorkManager's network constraint asks for it). */
    fun validatedNetwork() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        // Setting the capabilities only changes later queries; callbacks already registered are
        // told directly.
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
    }

    fun start(intent: Intent): Activity = track(AppHost.start(intent))!!

    /**
     * Null when no next activity appears within timeoutMs, 15 s by default.
     */
    fun follow(from: Activity, timeoutMs: Long = 15_000): Activity? = track(AppHost.follow(from, timeoutMs))

    /**
     * single throws unless exactly one tracked controller holds this very activity.
     */
    fun controller(activity: Activity): ActivityController<Activity> = open.single { it.get() === activity }

    /** First start: splash, onboarding played by the user, then main with its dashboard; finished screens are closed. */
    fun firstStart(): Activity {
        // Forgets controllers from earlier starts without closing them.
        open.clear()
        var screen = follow(launch())!!
        // Onboarding may not come, so the user step runs only when it is shown.
        if (screen is OnboardingActivity) screen = track(AppHost.userStep(screen))!!
        check(screen is MainActivity) { "ended on $screen" }
        // The dashboard heading marks that main has loaded before finished screens are closed.
        AppHost.waitFor { "Aktuelle Ausgaben" in AppHost.texts(screen.window.decorView) }
        settle()
        return screen
    }

    /** Finished screens are closed, as the system does. */
    fun settle() {
        // Closed before being removed: once removed, the finishing controllers could no longer be
        // reached.
        open.filter { it.get().isFinishing }.forEach { close(it) }
        open.removeAll { it.get().isFinishing }
    }

    /** The user leaves the app: every screen is closed, the process lives on. */
    fun leave() {
        // Newest screen first, as the back stack unwinds.
        open.reversed().forEach { close(it) }
        open.clear()
        // The condition never holds, so this just lets 500 ms pass for work set off by the
        // closing.
        AppHost.waitFor(500) { false }
    }

    private fun close(c: ActivityController<Activity>) {
        // A destroyed activity is skipped, so no lifecycle step runs on it again.
        if (c.get().isDestroyed) return
        // Each step has its own runCatching, so one that throws does not keep the later ones from
        // running.
        runCatching { c.pause() }; runCatching { c.stop() }; runCatching { c.destroy() }
    }

    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    fun dialog(): Dialog? = dialogs().lastOrNull()

    fun texts(dialog: Dialog): List<String> = AppHost.texts(dialog.window!!.decorView)

    fun dialogTexts(): List<String> = dialog()?.let { texts(it) } ?: emptyList()

    /** Presses a button of the top dialog. */
    fun press(which: Int) {
        (dialog() as AlertDialog).getButton(which).performClick()
        AppHost.waitFor(300) { false }
    }

    /** Taps the shown view with [text] (or its clickable parent). */
    fun tap(root: View, text: String) {
        // Depth-first search for the first shown TextView whose text equals [text] exactly.
        var view: View? = find(root) { it is TextView && it.text?.toString() == text && it.isShown }
        // Climbs to the nearest ancestor with a click listener; view becomes null if none has one,
        // failing the assert.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        assertNotNull("no view '$text'", view)
        view!!.performClick()
    }

    fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    /**
     * The id is looked up by name at runtime, so a test can name a view by its resource name.
     */
    fun button(activity: Activity, name: String): View =
        activity.findViewById(activity.resources.getIdentifier(name, "id", activity.packageName))

    /** The user opens the drawer and picks [item]; the app acts once the drawer has closed. */
    fun drawer(activity: Activity, item: Int) {
        val layout = find(activity.window.decorView) { it is DrawerLayout } as DrawerLayout
        val navigation = find(layout) { it is NavigationView } as NavigationView
        layout.openDrawer(GravityCompat.START, false)
        AppHost.waitFor(500) { false }
        navigation.menu.performIdentifierAction(item, 0)
        // Robolectric draws no frames, so the closing slide is completed at once.
        layout.closeDrawer(GravityCompat.START, false)
        AppHost.waitFor(500) { false }
    }
}
