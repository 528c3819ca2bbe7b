package app.datamanager

import at.apa.pdfwlclient.ui.authentification.AccountSteps
import at.apa.pdfwlclient.ui.authentification.AccountSteps.API
import at.apa.pdfwlclient.ui.authentification.AuthSteps
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** The backend token and the OAuth access token are kept valid before the calls that need them. */
@RunWith(HostRunner::class)
class TokenTest {

    private fun log() = AppHost.backend.requests().map { "${it.method} ${it.path} -> ${it.status}" }

    /** The start's calls are done; then the app's token runs out, on the server and by the device's clock. */
    private fun tokenRunsOut(main: MainActivity) {
        AppHost.waitFor(2_000) { false }
        AppHost.backend.expireTokens()
        AccountSteps.prefs(main).edit().putLong("BACKEND_AUTH_TOKEN_EXPIRATION_DATE", System.currentTimeMillis() - 1_000).commit()
        AppHost.backend.clearRequests()
    }

    @Test
    fun expiredBackendTokenIsRenewedBeforeTheNextCall() {
        val main = AuthSteps.main()
        tokenRunsOut(main)
        AccountSteps.drawer(main, R.id.nav_abocode)
        AppHost.follow(main)
        val list = AccountSteps.await("GET", "$API/voucher")!!
        assertEquals(200, AccountSteps.status(list))
        assertEquals("POST $API/auth/token -> 200", log().first())
        assertTrue(log().toString(), log().none { it.endsWith("-> 401") })
    }

    @Test
    fun validTokenIsReusedAndAMissingOneFetchedFirst() {
        val main = AuthSteps.main()
        AppHost.waitFor(2_000) { false }
        AppHost.backend.clearRequests()
        AccountSteps.drawer(main, R.id.nav_abocode)
        val screen = AppHost.follow(main)!!.get()
        assertEquals(200, AccountSteps.status(AccountSteps.await("GET", "$API/voucher")!!))
        assertTrue(log().toString(), log().none { "auth/token" in it })

        // the stored token is gone (its expiry still ahead): the app fetches one before the next call
        AccountSteps.prefs(main).edit().remove("BACKEND_AUTH_TOKEN").commit()
        AppHost.backend.expireTokens()
        AppHost.backend.clearRequests()
        AccountSteps.redeem(screen, "UNBEKANNT")
        assertEquals(404, AccountSteps.status(AccountSteps.await("POST", "$API/voucher/UNBEKANNT/consume")!!))
        assertEquals("POST $API/auth/token -> 200", log().first())
    }

    @Test
    fun expiringOAuthTokenIsRefreshedAndAFailedRefreshLogsOut() {
        val main = AuthSteps.main()
        // handed over with 10 s left (under the app's 30 s margin): refreshed before the backend verifies the login
        AccountSteps.oauthLogin(main, "abo1001")
        val refresh = AppHost.backend.requests("POST", "/oauth/token").single()
        assertTrue(refresh.body, "grant_type=refresh_token" in refresh.body && "client_id=app-client" in refresh.body)
        assertEquals(200, refresh.status)
        val verify = AppHost.backend.requests("POST", "$API/abo2/verifyLogin").single().body
        assertTrue(verify, "refreshToken" in verify && "accessToken\":\"" !in verify)

        // the sign-in server ended the session and the access token has run out: the next call needing it
        AppHost.backend.revokeOAuthTokens()
        AccountSteps.prefs(main).edit().putLong("OAUTH2_ACCESS_TOKEN_EXPIRATION_DATE_IN_MILLIS", System.currentTimeMillis() - 1_000).commit()
        AppHost.backend.clearRequests()
        IssueDownloads.tap(main, "1002")
        val failed = AccountSteps.await("POST", "/oauth/token")!!
        assertEquals(400, AccountSteps.status(failed))
        assertTrue(AccountSteps.await("PUT", "$API/abo2/logout") != null)
        assertTrue(AppHost.waitFor { AuthSteps.menuShows(main, R.id.nav_login) && !AuthSteps.menuShows(main, R.id.nav_logout) })
        assertTrue(AppHost.backend.store.devices.values.none { it.aboUser == "abo1001" })
    }
}
