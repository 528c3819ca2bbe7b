/*
 * Feeds outside links to the main screen and checks where they lead. Each test brings up the main
 * screen through MainScreens.main, once with the link on a first start, and otherwise opens the
 * link with MainScreens.open. It then inspects the backend's request log, the next started intent,
 * and whether an IssueBottomSheetFragment appears. Issue links resolve by id or by mutation
 * shortcut and date, shelf links by a dashboard config key, and voucher links go to the auth web
 * view. Links lacking an action or its value must do none of that.
 */
package at.apa.pdfwlclient.ui.main

import at.apa.pdfwlclient.ui.authentification.webauth.AuthActivity
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroActivity
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.whitelabel.R
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import testing.AppHost
import testing.HostRunner

/** Links from outside (https://links.live.example/samplenews?action=…) lead into the app. */
@RunWith(HostRunner::class)
class DeepLinkTest {
    /**
     * Every link in these tests starts with this address; the action and its values follow as
     * query parameters.
     */
    private val prefix = "https://links.live.example/samplenews"

    /**
     * Looks one level down only, among the child fragments of the main screen's fragments; null
     * when no sheet is there.
     */
    private fun sheet(main: MainActivity): IssueBottomSheetFragment? =
        main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<IssueBottomSheetFragment>().firstOrNull()

    /**
     * The sheet's content sits in its dialog window, so the texts of every dialog now showing are
     * collected; the !! expects each to have a window.
     */
    private fun sheetText(main: MainActivity): List<String> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { AppHost.texts(it.window!!.decorView) }

    @Test
    fun anIssueLinkOnTheFirstStartOpensTheIssueSheetAfterOnboarding() {
        val main = MainScreens.main(link = "$prefix?action=openIssue&issueId=1002")
        assertTrue(AppHost.waitFor { sheet(main) != null })
        assertTrue(AppHost.backend.requests().any { it.method == "GET" && it.path == "/device/rest/api/issue/1002" })
        // Waits first and asserts after, so a failure message lists the texts actually shown.
        AppHost.waitFor { sheetText(main).any { "Tagblatt" in it } }
        assertTrue(sheetText(main).toString(), sheetText(main).any { "Tagblatt" in it })
    }

    @Test
    fun anIssueLinkByMutationAndDateFindsTheIssueFirst() {
        MainScreens.main()
        val today = AppHost.backend.store.today()
        val main = MainScreens.open("$prefix?action=openIssue&mutationShortcut=STA&date=$today")
        assertTrue(AppHost.waitFor { sheet(main) != null })
        // single() requires exactly one lookup request for the mutation and date.
        val found = AppHost.backend.requests("GET", "/device/rest/api/issue/findIdByMutationAndDate").single()
        // The link's date parameter is sent to the backend as issueDate.
        assertEquals("mutationShortcut=STA&issueDate=$today", found.query)
        // The issue is then loaded by the id the lookup gave for that mutation and date.
        assertTrue(AppHost.backend.requests().any { it.path == "/device/rest/api/issue/2001" })
    }

    @Test
    fun anIssueTheBackendDoesNotKnowShowsItsMessage() {
        MainScreens.main()
        val main = MainScreens.open("$prefix?action=openIssue&issueId=9999")
        assertTrue(AppHost.waitFor { main.getString(R.string.error_issuenotavailable) in MainScreens.screen(main) })
        // An unknown issue shows the error text and opens no sheet.
        assertEquals(null, sheet(main))
    }

    @Test
    fun aShelfLinkOpensTheCategoryShelfOfTheDashboardConfig() {
        MainScreens.main()
        val main = MainScreens.open("$prefix?action=openShelf&shelfKey=archive")
        val next = MainScreens.nextIntent(main)!!
        assertEquals(FenlaTroActivity::class.java.name, next.component!!.className)
        // The shelf key from the link is looked up as a dashboard config key; the intent's extras
        // below come from that config.
        assertEquals("key=archive", AppHost.backend.requests("GET", "/device/rest/api/dashboardWidgetConfig/findByKey").single().query)
        assertEquals(3, next.getIntExtra("BUNDLE_FENLATRO_ROWCONFIGID", -1))
        assertEquals("Archiv", next.getStringExtra("BUNDLE_FENLATRO_TITLE"))
        assertTrue(next.getBooleanExtra("BUNDLE_FENLATRO_ISOPENEDFROMDASHBOARD", false))
    }

    @Test
    fun aVoucherLinkOpensTheVoucherAuthView() {
        MainScreens.main()
        val main = MainScreens.open("$prefix?action=redeem&token=PROBEWOCHE")
        val next = MainScreens.nextIntent(main)!!
        assertEquals(AuthActivity::class.java.name, next.component!!.className)
        val url = next.getStringExtra("WEBVIEWURL")!!
        // The voucher URL is built on the backend's base with the /abo path and the token appended
        // as the last parameter.
        assertTrue(url, url.startsWith(AppHost.backend.baseUrl + "/abo?") && url.endsWith("&voucherCode=PROBEWOCHE"))
    }

    @Test
    fun linksWithoutAKnownActionOrItsValueOpenOnlyTheMainScreen() {
        MainScreens.main()
        // The four links are a shelf without a key, a redeem with an empty token, an unknown
        // action and no action at all.
        listOf("$prefix?action=openShelf", "$prefix?action=redeem&token=", "$prefix?action=unknown", "$prefix?issueId=1002").forEach { link ->
            AppHost.backend.clearRequests()
            val main = MainScreens.open(link)
            // The condition is never met; the looper runs for two seconds so any delayed handling
            // happens before the negative checks.
            AppHost.waitFor(2_000) { false }
            // The link is the failure message, so a failing case names itself.
            assertEquals(link, null, MainScreens.nextIntent(main, 500))
            assertEquals(link, null, sheet(main))
            assertTrue(link, AppHost.backend.requests().none { it.path.contains("findByKey") || it.path.startsWith("/device/rest/api/issue/1002") })
        }
    }
}
