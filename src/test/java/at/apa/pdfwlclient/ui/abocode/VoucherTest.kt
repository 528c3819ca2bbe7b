/*
 * Redeems abo codes against the fake backend in two ways. One is typing a code on the screen
 * opened from the drawer; the other is the MPS.consumeVoucher link inside the auth screen of a
 * paid issue. A success shows in the consume request's status, in the screen closing and in a
 * snackbar on the main screen. A refused code leaves the screen open with the server's message.
 */
package at.apa.pdfwlclient.ui.abocode

import android.app.Activity
import android.view.View
import at.apa.pdfwlclient.ui.authentification.AccountSteps
import at.apa.pdfwlclient.ui.authentification.AccountSteps.API
import at.apa.pdfwlclient.ui.authentification.AuthSteps
import at.apa.pdfwlclient.ui.authentification.webauth.AuthActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** Abo codes (vouchers) redeemed from the drawer's screen and from the auth view of an issue. */
@RunWith(HostRunner::class)
class VoucherTest {

    /**
     * Day, month and four-digit year separated by dots, as the success message shows them.
     */
    private fun date(d: LocalDate) = d.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

    /** The drawer's "abo code" item: the screen, once it has asked for the device's vouchers. */
    private fun aboCodeScreen(main: MainActivity): Activity {
        // Cleared so that the voucher GET awaited below is the one this screen made.
        AppHost.backend.clearRequests()
        AccountSteps.drawer(main, R.id.nav_abocode)
        val screen = AppHost.follow(main)!!.get()
        assertTrue(screen is AboCodeActivity)
        // The screen asks only for valid vouchers.
        assertEquals("validOnly=true", AccountSteps.await("GET", "$API/voucher")!!.query)
        return screen
    }

    @Test
    fun redeemedCodeIsAnnouncedWithItsIssueDatesAndListed() {
        val main = AuthSteps.main()
        val screen = aboCodeScreen(main)
        AccountSteps.redeem(screen, "PROBEWOCHE")
        assertEquals(200, AccountSteps.status(AccountSteps.await("POST", "$API/voucher/PROBEWOCHE/consume")!!))
        assertTrue(AppHost.waitFor { screen.isFinishing })
        // The expected snackbar is the success text plus a space plus the validity text, running
        // from six days before the backend's today up to today.
        val today = AppHost.backend.store.today()
        val text = main.getString(R.string.dialog_voucher_success, "PROBEWOCHE") + " " +
            main.getString(R.string.dialog_voucher_success_validfromto, date(today.minusDays(6)), date(today))
        assertEquals(text, AuthSteps.snackbar(main))

        // Once the screen is opened again, it lists the redeemed voucher by both name and code.
        val again = aboCodeScreen(main)
        assertTrue(AppHost.waitFor { AppHost.texts(again.window.decorView).containsAll(listOf("Probewoche", "PROBEWOCHE")) })
    }

    @Test
    fun refusedCodeShowsTheServersMessageAndAnEmptyCodeIsNotSent() {
        val screen = aboCodeScreen(AuthSteps.main())
        AccountSteps.redeem(screen, "ABGELAUFEN")
        assertTrue(AppHost.waitFor { AuthSteps.snackbar(screen, 1_000)?.startsWith("Der Gutschein ist nicht mehr gültig.") == true })
        // A refused code leaves the screen open with its input still shown.
        assertTrue(!screen.isFinishing && screen.findViewById<View>(R.id.abocode_input).isShown)

        AppHost.backend.clearRequests()
        // An empty code is stopped in the app with the invalid-input snackbar, and no voucher POST
        // reaches the backend.
        AccountSteps.redeem(screen, "")
        assertTrue(AppHost.waitFor { AuthSteps.snackbar(screen, 1_000) == screen.getString(R.string.onboarding_abocode_invalidinput) })
        assertTrue(AppHost.backend.requests("POST", "$API/voucher").isEmpty())
    }

    @Test
    fun codeEnteredForAPaidIssueIsConsumedForThatIssue() {
        val main = IssueDownloads.startApp()
        // Issue 1003 needs access, so tapping it starts the auth screen.
        IssueDownloads.tap(main, "1003")
        val intent = IssueDownloads.startedIntent(main)!!
        assertEquals(AuthActivity::class.java.name, intent.component?.className)
        val auth = AppHost.start(intent).get()
        AccountSteps.link(auth, "MPS.consumeVoucher://?voucherCode=MAGAZIN1")
        // MAGAZIN1 is refused for this issue, and the auth screen stays open.
        assertTrue(AuthSteps.snackbar(auth)!!.startsWith("Der Gutschein gilt nicht für diese Ausgabe."))
        AccountSteps.link(auth, "MPS.consumeVoucher://?voucherCode=PROBEWOCHE")
        // The auth screen must finish with 3085 once PROBEWOCHE is accepted.
        assertEquals(3085, AuthSteps.finished(auth))
        // The code is consumed through the issue-specific endpoint, and the plain consume endpoint
        // is never called.
        assertEquals(200, AppHost.backend.requests("POST", "$API/voucher/PROBEWOCHE/consumeForIssue/1003").single().status)
        assertTrue(AppHost.backend.requests("POST", "$API/voucher").none { it.path.endsWith("/consume") })
    }
}
