/*
 * Tests three ways the subscriber's session ends: from the drawer, with the server refusing the
 * logout, and with the server having ended it before a restart. loggedIn signs in through
 * onboarding and waits until the bookmark list is registered. loggedOut and aboNumber then check
 * the device side. Each check on the server side reads the requests that AppHost.backend recorded,
 * or its device store.
 */
package app.config

import at.apa.pdfwlclient.ui.authentification.AccountSteps
import at.apa.pdfwlclient.ui.authentification.AccountSteps.API
import at.apa.pdfwlclient.ui.authentification.AuthSteps
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner

/** The subscriber's session ends: from the drawer, despite a refusing server, or ended by the server. */
@RunWith(HostRunner::class)
class LogoutTest {

    /** Logged in as abo1001 on the onboarding, the bookmark list registered for the account. */
    private fun loggedIn(): MainActivity {
        val main = AuthSteps.main("abo1001" to "geheim")
        assertTrue(AppHost.waitFor { "Anna Abo" in AuthSteps.header(main) })
        // await returns the matching recorded request, or null; !! makes a missing request fail
        // the test.
        assertEquals(200, AccountSteps.status(AccountSteps.await("POST", "$API/bookmarkList")!!))
        // The predicate is never true, so this just waits one second for the remaining start-up
        // calls.
        AppHost.waitFor(1_000) { false }
        return main
    }

    private fun loggedOut(main: MainActivity) = AppHost.waitFor {
        AuthSteps.menuShows(main, R.id.nav_login) && !AuthSteps.menuShows(main, R.id.nav_logout) && "Anna Abo" !in AuthSteps.header(main)
    }

    /**
     * The default is empty, so a removed key and a cleared number both read as "".
     */
    private fun aboNumber(main: MainActivity) = AccountSteps.prefs(main).getString("KEY_SETTINGS_ABONUMMER", "")

    @Test
    fun logoutFromTheDrawerEndsTheSessionOnServerAndDevice() {
        val main = loggedIn()
        AccountSteps.drawer(main, R.id.nav_logout)
        val logout = AccountSteps.await("PUT", "$API/abo2/logout")!!
        // The logout body must name the subscriber; on failure, the body is the assertion message.
        assertTrue(logout.body, "abo1001" in logout.body)
        assertEquals(main.getString(R.string.message_logout), AuthSteps.snackbar(main))
        assertTrue(loggedOut(main))
        assertEquals("", aboNumber(main))
        assertNotNull(AccountSteps.await("DELETE", "$API/bookmarkList/"))
        // No device on the backend still has this subscriber attached.
        assertTrue(AppHost.backend.store.devices.values.none { it.aboUser == "abo1001" })
    }

    @Test
    fun refusedServerLogoutStillLogsOutOnTheDevice() {
        val main = loggedIn()
        AppHost.backend.expireTokens() // the server no longer accepts the app's token
        AccountSteps.drawer(main, R.id.nav_logout)
        assertEquals(401, AccountSteps.status(AccountSteps.await("PUT", "$API/abo2/logout")!!))
        assertEquals(main.getString(R.string.message_logout), AuthSteps.snackbar(main))
        assertTrue(loggedOut(main))
        assertEquals("", aboNumber(main))
    }

    @Test
    fun sessionEndedOnTheServerLogsOutAtTheNextStart() {
        loggedIn()
        // Detaching the subscriber from every device on the server ends the session without the
        // app knowing.
        AppHost.backend.store.devices.values.forEach { it.aboUser = null }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Starting activities are drained from the queue, so the follow below sees only what the
        // new launch starts.
        while (app.nextStartedActivity != null) Unit
        val main = AppHost.follow(AppHost.launch().get())!!.get() as MainActivity
        assertTrue(loggedOut(main))
        assertEquals("", aboNumber(main))
    }
}
