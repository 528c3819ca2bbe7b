/*
 * Tests how the app handles a subscription whose backend device limit is already full. Each
 * scenario first fills every slot of an account with invented devices and unbinds this one, so the
 * next login or issue request is refused. The app then shows the too-many-devices dialog.
 * Accepting it must post ensureAboDeviceLimit, which frees another device's slot, and then retry.
 * Declining it must leave the backend untouched and show the server's message.
 */
package at.apa.pdfwlclient.ui.authentification

import android.content.DialogInterface
import android.view.View
import at.apa.pdfwlclient.ui.authentification.AccountSteps.API
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** A subscription used on too many devices; the user frees a slot for this device. */
@RunWith(HostRunner::class)
class DeviceLimitTest {

    /**
     * Every recorded ensureAboDeviceLimit post, which lets a test prove that none was sent.
     */
    private fun ensures() = AppHost.backend.requests("POST", "$API/abo2/ensureAboDeviceLimit")

    @Test
    fun loginOverTheDeviceLimitFreesASlotAndLogsIn() {
        // The call to single() relies on regio2002 having exactly one slot and fails the test if
        // it has more.
        val other = AccountSteps.slotsTakenByOtherDevices("regio2002").single()
        val page = AuthSteps.loginPage()
        AuthSteps.typeLogin(page, "regio2002", "regional")
        val dialog = AccountSteps.dialog(page.getString(R.string.error_subscriptionusedontoomanydevices))!!
        AccountSteps.answer(dialog)
        assertNotNull(AccountSteps.await("POST", "$API/abo2/ensureAboDeviceLimit"))
        val main = AppHost.follow(page)!!.get() as MainActivity
        assertTrue(AppHost.waitFor { "Rita Region" in AuthSteps.header(main) })
        // Two verifyLogin posts: the one the limit refused and the retry made after the slot was
        // freed.
        assertEquals(2, AppHost.backend.requests("POST", "$API/abo2/verifyLogin").size)
        // The other device lost its binding to the account when the slot was freed.
        assertNull(other.aboUser)
    }

    @Test
    fun declinedDialogKeepsTheOtherDeviceAndShowsTheServersMessage() {
        val other = AccountSteps.slotsTakenByOtherDevices("regio2002").single()
        val page = AuthSteps.loginPage()
        AuthSteps.typeLogin(page, "regio2002", "regional")
        AccountSteps.answer(AccountSteps.dialog(page.getString(R.string.error_subscriptionusedontoomanydevices))!!, DialogInterface.BUTTON_NEGATIVE)
        // The snackbar shows the server's own text, and its count of 1 matches the single other
        // device.
        assertEquals("Das Abo wird bereits auf 1 Gerät(en) genutzt.", AuthSteps.snackbar(page))
        assertTrue(page.findViewById<View>(R.id.onboarding_loginlayout).isShown)
        assertTrue(ensures().isEmpty())
        assertEquals("regio2002", other.aboUser)
    }

    @Test
    fun issueRefusedForTheDeviceLimitOpensOnceASlotIsFreed() {
        val main = AuthSteps.main()
        AccountSteps.oauthLogin(main, "abo1001")
        AccountSteps.slotsTakenByOtherDevices("abo1001")
        // Clearing first makes the await below see only this tap's requests, not the earlier
        // login's.
        AppHost.backend.clearRequests()
        IssueDownloads.tap(main, "1002")
        val refused = AccountSteps.await("POST", "$API/issue/1002/issueDetails")!!
        // The issue details are refused with 403 while the account's slots are all taken.
        assertEquals(403, AccountSteps.status(refused))
        AccountSteps.answer(AccountSteps.dialog(main.getString(R.string.error_subscriptionusedontoomanydevices))!!)
        assertEquals(204, AccountSteps.status(AccountSteps.await("POST", "$API/abo2/ensureAboDeviceLimit")!!))

        // the user taps the issue again: this device now has the slot
        AppHost.backend.clearRequests()
        IssueDownloads.tap(main, "1002")
        assertEquals(200, AccountSteps.status(AccountSteps.await("POST", "$API/issue/1002/issueDetails")!!))
        // Waits until exactly two devices in the store are bound to abo1001, so the freed slot has
        // been filled again.
        assertTrue(AppHost.waitFor { AppHost.backend.store.devices.values.count { it.aboUser == "abo1001" } == 2 })
    }
}
