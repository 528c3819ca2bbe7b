package at.apa.pdfwlclient.ui.authentification.jalsano

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.StoreSteps
import at.apa.pdfwlclient.pdfreader.PDFReaderActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import issue.open.IssueDownloads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.AppHost
import testing.HostRunner

/**
 * The native purchase screen a guest gets for a locked issue. Products come from the backend,
 * joined with the store's details; the store (a test's own calls) decides what is bought, the
 * backend verifies the receipt.
 */
@RunWith(HostRunner::class)
class NativePurchaseTest {

    private val verify = "/device/rest/api/payment/verify"

    /** A guest taps a locked issue; the purchase screen the app asks for is started. */
    private fun purchaseScreen(issueId: String): Triple<MainActivity, Intent, Activity> {
        StoreSteps.clear()
        StoreSteps.products()
        AppHost.backend.setApplicationSetting("features.nativeAuthview", true)
        val main = IssueDownloads.startApp()
        StoreSteps.freeStorage()
        IssueDownloads.tap(main, issueId)
        val request = IssueDownloads.startedIntent(main)!!
        assertEquals(JalsaNoActivity::class.java.name, request.component!!.className)
        val screen = AppHost.start(request).get()
        assertTrue(AppHost.waitFor { product(screen, "Einzelausgabe") != null })
        return Triple(main, request, screen)
    }

    private fun product(screen: Activity, name: String): View? {
        val list = screen.findViewById<RecyclerView>(R.id.nativeauth_products_recyclerview) ?: return null
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.authview_issue_paymenttype).text == name }
    }

    private fun buy(screen: Activity, name: String) {
        product(screen, name)!!.findViewById<View>(R.id.authview_issue_button).performClick()
        AppHost.waitFor(1_000) { false }
    }

    @Test
    fun aGuestBuysTheLockedIssueAndTheVerifiedReceiptOpensIt() {
        val (main, request, screen) = purchaseScreen("1002")
        val shown = AppHost.texts(screen.window.decorView)
        // the store's titles (region suffix cut), the backend's descriptions, prices from the store; NAT's products only
        assertTrue(shown.toString(), listOf("Einzelausgabe", "Einzelausgabe", "Digital-Abo", "Digital-Abo, monatlich").all { it in shown })
        assertTrue(shown.toString(), shown.any { it.startsWith("2,49 €") } && shown.any { it.startsWith("14,99 €") })
        assertFalse(shown.toString(), "Magazin-Abo" in shown)
        assertEquals("mutationShortcut=NAT", AppHost.backend.requests("GET", "/device/rest/api/paymentProduct/findByPlatformAndMutation").single().query)

        // nothing purchased in the store: the buy fails, no receipt, the issue stays closed
        buy(screen, "Einzelausgabe")
        assertTrue(AppHost.waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.billing_purchase_error) })
        assertEquals(emptyList<Any>(), AppHost.backend.requests("POST", verify))
        assertFalse(screen.isFinishing)

        // the user buys it in the store, which reports the purchase; the backend knows it
        val bought = StoreSteps.purchase("single.edition", "tok-1")
        StoreSteps.owned(INAPP, bought)
        AppHost.backend.registerPurchase("tok-1")
        buy(screen, "Einzelausgabe")
        StoreSteps.deliver(bought)
        assertTrue(AppHost.waitFor { screen.isFinishing })
        val body = AppHost.backend.requests("POST", verify).single().body
        assertTrue(body, body.contains("\"issueId\":\"1002\"") && body.contains("\"paymentProvider\":\"GOOGLE\"") &&
            body.contains("\"paymentReceipt\":\"${StoreSteps.receipt("single.edition", "tok-1")}\""))
        assertEquals(emptyList<Any>(), StoreSteps.owned(INAPP))
        assertEquals(3080, shadowOf(screen).resultCode)

        // the main screen gets the result and opens the now purchased issue
        shadowOf(main).receiveResult(request, 3080, shadowOf(screen).resultIntent)
        val reader = IssueDownloads.startedIntent(main)
        assertEquals(PDFReaderActivity::class.java.name, reader?.component?.className)
        assertEquals("1002", reader!!.getStringExtra("BUNDLE_ISSUE_ID"))
    }

    @Test
    fun aReceiptTheBackendRefusesShowsItsStatusAndMessage() {
        // another issue than the other test's (the app's issue store is kept within a test class)
        val (_, _, screen) = purchaseScreen("2001")
        val bought = StoreSteps.purchase("single.edition", "tok-9")
        StoreSteps.owned(INAPP, bought)
        buy(screen, "Einzelausgabe")
        StoreSteps.deliver(bought)
        assertTrue(AppHost.waitFor { "INVALID: The store does not know this purchase" in AppHost.texts(screen.window.decorView) })
        assertFalse(screen.isFinishing)
        assertTrue(AppHost.backend.store.devices.values.none { "2001" in it.purchasedIssues })
    }
}
