/*
 * Drives the restore button on the subscriptions screen, and a dropped and re-made billing
 * connection, through the running app. StoreSteps sets what the store holds, and AppHost.backend
 * records every request the app sends. The first test restores twice on one screen, first with
 * nothing owned and then with one subscription. The second test sets open purchases and then drops
 * the connection so that the app finds and settles them.
 */
package app.billing

import android.view.View
import at.apa.pdfwlclient.ui.authentification.jalsano.JalsaNoActivity
import at.apa.pdfwlclient.ui.main.UserSession
import at.apa.pdfwlclient.whitelabel.R
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import testing.AppHost
import testing.HostRunner

/** Restoring subscriptions and purchases left open at billing setup, driven through the app. */
@RunWith(HostRunner::class)
class StorePurchasesTest {

    @Test
    fun restoreSaysThereAreNoSubscriptionsOrSendsTheStoresOnes() {
        // The store hooks last for the whole process, so each test clears them first; otherwise
        // purchases set by another test would be listed here.
        StoreSteps.clear()
        StoreSteps.products()
        AppHost.device()
        val main = UserSession.firstStart()
        UserSession.drawer(main, R.id.nav_showsubscriptions)
        val screen = AppHost.start(UserSession.nextIntent(main)!!).get()
        assertTrue(screen is JalsaNoActivity)
        // This is a lambda, so each call looks the view up again instead of keeping one reference.
        val restore = { screen.findViewById<View>(R.id.nativeauth_restore) }
        assertTrue(AppHost.waitFor { restore().isShown })
        // The texts are collected again on each call, so waitFor sees a message that appears after
        // the click.
        fun shown() = AppHost.texts(screen.window.decorView)

        restore().performClick()
        assertTrue(AppHost.waitFor { screen.getString(R.string.error_restoresubscription_nosubscriptions) in shown() })
        // With nothing owned, the app never reaches the backend: the list of recorded restore
        // POSTs stays empty.
        assertEquals(emptyList<Any>(), AppHost.backend.requests("POST", "/device/rest/api/payment/restore"))

        StoreSteps.owned(SUBS, StoreSteps.purchase("abo.monthly", "sub-1", acknowledged = true))
        // The backend now accepts token sub-1, so this restore should succeed.
        AppHost.backend.registerPurchase("sub-1")
        restore().performClick()
        assertTrue(AppHost.waitFor { screen.getString(R.string.prefs_category_subscription_renew_dialogmessage) in shown() })
        // single() fails if the first click also sent a request or if this click sent two.
        val body = AppHost.backend.requests("POST", "/device/rest/api/payment/restore").single().body
        // The receipt for abo.monthly/sub-1 is
        // "abo.monthly/GPA.sub-1/orderhash_notusedanymore/1700000000000/sub-1", as
        // StoreSteps.receipt builds it.
        assertEquals("{\"paymentIds\":[\"${StoreSteps.receipt("abo.monthly", "sub-1")}\"],\"paymentProvider\":\"GOOGLE\"}", body)
        assertTrue(AppHost.backend.store.devices.values.any { "*" in it.subscriptions })
    }

    @Test
    fun purchasesLeftOpenAtBillingSetupAreFinishedAndVerified() {
        StoreSteps.clear()
        AppHost.device()
        UserSession.firstStart()
        // purchases the store holds unfinished when the app's billing connection is set up again
        StoreSteps.owned(INAPP, StoreSteps.purchase("single.edition", "tok-2"), StoreSteps.purchase("single.edition", "tok-3", state = 4))
        // The four purchases are: tok-2 bought, tok-3 pending (state 4), sub-2 not yet
        // acknowledged, and sub-3 acknowledged. Only sub-2 is registered with the backend.
        StoreSteps.owned(SUBS, StoreSteps.purchase("abo.monthly", "sub-2"), StoreSteps.purchase("abo.magazin", "sub-3", acknowledged = true))
        AppHost.backend.registerPurchase("sub-2")
        StoreSteps.disconnect()
        val verify = "/device/rest/api/payment/verify"
        // The test waits until exactly two verify requests carry a nonzero status.
        assertTrue(AppHost.waitFor { AppHost.backend.requests("POST", verify).count { it.status != 0 } == 2 })
        val receipts = AppHost.backend.requests("POST", verify).map { it.body }
        // the bought single issue is consumed and the subscription acknowledged; each receipt goes to the backend
        // (the single issue with the issue id of no purchase flow: the backend refuses it)
        assertEquals(listOf(
            "{\"issueId\":\"\",\"paymentReceipt\":\"${StoreSteps.receipt("single.edition", "tok-2")}\",\"paymentProvider\":\"GOOGLE\"}",
            "{\"issueId\":\"\",\"paymentReceipt\":\"${StoreSteps.receipt("abo.monthly", "sub-2")}\",\"paymentProvider\":\"GOOGLE\"}"), receipts)
        // Only the pending tok-3 is still owned, which shows that tok-2 was consumed.
        assertEquals(listOf("tok-3"), StoreSteps.owned(INAPP).map { it.purchaseToken })
        assertTrue(StoreSteps.owned(SUBS).all { it.isAcknowledged })
        assertTrue(AppHost.backend.store.devices.values.any { "*" in it.subscriptions })
        // the pending one is only announced, the acknowledged one left alone
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.billing_pending_purchase)))
    }
}
