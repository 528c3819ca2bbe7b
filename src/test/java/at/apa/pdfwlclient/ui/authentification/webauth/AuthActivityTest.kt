/*
 * Tests the web auth view that the drawer's login item opens, by handing its WebView client the
 * MPS links a page would produce. A login link must finish the screen with 3081 and update the
 * drawer header, while a refused login reloads the page with the result. A voucher link must
 * either show the server's error or finish with 3085. The external-link and close actions must
 * leave the view.
 */
package at.apa.pdfwlclient.ui.authentification.webauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import at.apa.pdfwlclient.ui.authentification.AuthSteps
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner

/** The web auth view and the URL actions of its pages. */
@RunWith(HostRunner::class)
class AuthActivityTest {

    /** The drawer's login item opens the auth view (web auth is the data's setting). */
    private fun authView(main: MainActivity): Activity {
        AuthSteps.drawer(main, R.id.nav_login)
        // The cast-free check makes the test fail early if web auth is not the screen the data
        // selects.
        return AppHost.follow(main)!!.get().also { assertTrue(it is AuthActivity) }
    }

    private fun web(auth: Activity): WebView = auth.findViewById(R.id.webView)

    /** The WebView (the host) hands a link the user tapped on the page to the app's client. */
    private fun tap(auth: Activity, url: String) {
        // The client is called directly with the same arguments the WebView would pass when the
        // user taps a link.
        web(auth).webViewClient.shouldOverrideUrlLoading(web(auth), url)
        AppHost.waitFor(500) { false }
    }

    @Test
    fun loginLinkOnTheAuthPageLogsInAndReturnsLoginOk() {
        val main = AuthSteps.main()
        val auth = authView(main)
        // The page first loaded must be the backend's abo page, with the client version and device
        // id in its query.
        val page = shadowOf(web(auth)).lastLoadedUrl
        assertTrue(page, page.startsWith(AppHost.backend.baseUrl + "/abo?"))
        assertTrue(page, "clientVersion=" in page && "udid=" in page)
        tap(auth, "MPS.checkAboUserAndLogin://?aboNo=abo1001&aboPassword=geheim")
        assertEquals(3081, AuthSteps.finished(auth))
        AuthSteps.deliverResult(main, auth)
        assertTrue(AppHost.waitFor { "Anna Abo" in AuthSteps.header(main) })
        // the password is kept in the encrypted store, not in the plain settings file
        assertFalse("geheim" in auth.getSharedPreferences(auth.packageName + ".shared_prefs", Context.MODE_PRIVATE).all.values)
    }

    @Test
    fun loginLinkWithAnUrlEncodedTokenLogsIn() {
        val auth = authView(AuthSteps.main())
        // The token arrives URL-encoded and must still be accepted.
        tap(auth, "MPS.checkAboUserAndLogin://?aboNo=abo1001&aboToken=sso%2Dabo1001")
        assertEquals(3081, AuthSteps.finished(auth))
    }

    @Test
    fun refusedLoginLinkReloadsThePageWithTheResult() {
        val auth = authView(AuthSteps.main())
        tap(auth, "MPS.checkAboUserAndLogin://?aboNo=gesperrt&aboPassword=gesperrt")
        // Instead of finishing, the view reloads with the result code and the server's message in
        // the URL.
        assertTrue(AppHost.waitFor { "aboResultCode=DENY" in shadowOf(web(auth)).lastLoadedUrl })
        // Either form of space encoding is accepted in the reloaded URL.
        assertTrue(shadowOf(web(auth)).lastLoadedUrl.contains("Das+Abo+ist+gesperrt") || shadowOf(web(auth)).lastLoadedUrl.contains("Das%20Abo%20ist%20gesperrt"))
        assertTrue(!auth.isFinishing)
    }

    @Test
    fun voucherLinkConsumesTheCodeAndReturnsVoucherConsumed() {
        val main = AuthSteps.main()
        val auth = authView(main)
        tap(auth, "MPS.consumeVoucher://?voucherCode=UNBEKANNT")
        // An unknown code only shows the server's message, so the same view can take the second
        // code.
        assertEquals("Der Gutscheincode UNBEKANNT ist nicht bekannt.", AuthSteps.snackbar(auth))
        tap(auth, "MPS.consumeVoucher://?voucherCode=PROBEWOCHE")
        // 3085 is the result code for a consumed voucher.
        assertEquals(3085, AuthSteps.finished(auth))
        assertTrue(AppHost.backend.requests("POST", "/device/rest/api/voucher/PROBEWOCHE/consume").isNotEmpty())
        AuthSteps.deliverResult(main, auth)
        // The main screen reports the voucher code once the result has been delivered to it.
        assertTrue(AuthSteps.snackbar(main)!!.contains("PROBEWOCHE"))
    }

    @Test
    fun closeAndExternalLinksLeaveTheAuthView() {
        val auth = authView(AuthSteps.main())
        // The target URL is URL-encoded in the link and must reach the view intent decoded.
        tap(auth, "MPS.openLinkExternal://?url=https%3A%2F%2Fwww.example.org%2Fhilfe")
        val external = AuthSteps.nextIntent(auth)!!
        assertEquals(Intent.ACTION_VIEW, external.action)
        assertEquals("https://www.example.org/hilfe", external.dataString)
        tap(auth, "MPS.close://")
        // Closing leaves with RESULT_CANCELED, so the caller does not treat it as a login.
        assertEquals(Activity.RESULT_CANCELED, AuthSteps.finished(auth))
    }
}
