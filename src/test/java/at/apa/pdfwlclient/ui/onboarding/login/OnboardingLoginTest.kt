/*
 * Exercises the native abo-number login on the onboarding's last page through AuthSteps. A valid
 * login must show the subscriber's name in the header, offer logout in the menu, and send the abo
 * number to the premium-content and bookmark-list endpoints. Logins the server refuses show its
 * message in a snackbar and start no activity. A form with an empty password is refused before any
 * verifyLogin request is sent.
 */
package at.apa.pdfwlclient.ui.onboarding.login

import android.view.View
import at.apa.pdfwlclient.ui.authentification.AuthSteps
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** The native login (abo number and password) on the onboarding's last page. */
@RunWith(HostRunner::class)
class OnboardingLoginTest {

    @Test
    fun loginWithAboNumberAndPasswordEndsLoggedInOnTheDashboard() {
        val main = AuthSteps.main("abo1001" to "geheim")
        assertTrue(AppHost.waitFor { "Anna Abo" in AuthSteps.header(main) })
        assertTrue(AuthSteps.menuShows(main, R.id.nav_logout))
        val backend = AppHost.backend
        assertTrue(backend.awaitRequest("POST", "/device/rest/api/abo2/premiumContentTypes")!!.body.contains("abo1001"))
        assertTrue(backend.awaitRequest("POST", "/device/rest/api/bookmarkList")!!.body.contains("abo1001"))
    }

    @Test
    fun refusedLoginsStayOnTheFormWithTheServersMessage() {
        val page = AuthSteps.loginPage()
        AuthSteps.typeLogin(page, "abo1001", "falsch")
        assertEquals("Abo-Nummer oder Passwort sind nicht korrekt.", AuthSteps.snackbar(page))
        // The pause lets the first snackbar go away before the second attempt, whose message is
        // then waited for.
        AppHost.waitFor(2_000) { false }
        AuthSteps.typeLogin(page, "gesperrt", "gesperrt")
        assertTrue(AppHost.waitFor { AuthSteps.snackbar(page) == "Das Abo ist gesperrt." })
        assertTrue(page.findViewById<View>(R.id.onboarding_loginlayout).isShown)
        // No next intent within 2 seconds means that the page stayed open.
        assertNull(AuthSteps.nextIntent(page, 2_000))
    }

    @Test
    fun emptyFieldsAreRefusedByTheFormItself() {
        val page = AuthSteps.loginPage()
        AuthSteps.typeLogin(page, "abo1001", "")
        assertEquals(page.getString(R.string.onboarding_login_invalidinput), AuthSteps.snackbar(page))
        // No verifyLogin request at all shows that the form refused the input on its own.
        assertTrue(AppHost.backend.requests("POST", "/device/rest/api/abo2/verifyLogin").isEmpty())
        assertTrue(page !is MainActivity && !page.isFinishing)
    }
}
