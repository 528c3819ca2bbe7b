package premium

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.ui.authentification.webauth.AuthActivity
import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import newsticker.NewsTickerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner
import testing.SharedSteps

/** The premium gate before a news ticker item of a paid content type ("plus") opens. */
@RunWith(HostRunner::class)
class PremiumContentCheckerTest {

    private val typesCall = "/device/rest/api/abo2/premiumContentTypes"
    private fun typeFetches() = AppHost.backend.requests("POST", typesCall).size

    @Test
    fun subscriberOpensItemsOfHisTypesWhichAreFetchedAgainAfterADay() {
        val main = SharedSteps.toMain("abo1001" to "geheim")
        assertTrue(AppHost.waitFor { typeFetches() == 1 }) // at sign-in
        openPremiumItem(main)
        assertEquals(InAppWebViewActivity::class.java.name, SharedSteps.started(main)?.component?.className)
        assertEquals(1, typeFetches()) // younger than 24 h: the stored types decide

        aDayPasses(main)
        openPremiumItem(main)
        assertEquals(InAppWebViewActivity::class.java.name, SharedSteps.started(main)?.component?.className)
        assertEquals(2, typeFetches())
    }

    @Test
    fun itemOfATypeTheSubscriberLacksIsDenied() {
        val main = SharedSteps.toMain("regio2002" to "regional")
        openPremiumItem(main)
        val denied = main.getString(R.string.error_premiumcontent_not_allowed)
        assertTrue(AppHost.waitFor { denied in AppHost.texts(main.window.decorView) })
        assertNull(SharedSteps.started(main, 1_000))
    }

    @Test
    fun authErrorLogsOutAndOpensTheAuthViewWithTheServersCodes() {
        val main = SharedSteps.toMain("abo1001" to "geheim")
        AppHost.backend.blockUser("abo1001")
        // The logout reloads the news ticker's channels and replaces its pages, the tapped one with its auth launcher.
        // On a device the channels come over the network after the auth view has opened; the host's backend answers
        // at once, so here it answers them late.
        AppHost.backend.delay("/newsticker/channels", 5_000)
        aDayPasses(main)
        val tapped = openPremiumItem(main)
        val auth = SharedSteps.started(main)!!
        assertEquals(AuthActivity::class.java.name, auth.component?.className)
        val url = auth.getStringExtra("WEBVIEWURL")!!
        assertTrue(url, url.contains("aboResultCode=AUTH_ERROR") && url.contains("customerErrorCode=E_AUTH"))
        assertEquals(1, AppHost.backend.requests("PUT", "/device/rest/api/abo2/logout").size)

        // signed out now: the next tap (on the reloaded page) opens the auth view without asking the server
        assertTrue(AppHost.waitFor { topChannel(main.window.decorView).let { it != null && it !== tapped } })
        val fetches = typeFetches()
        openPremiumItem(main)
        assertEquals(AuthActivity::class.java.name, SharedSteps.started(main)?.component?.className)
        assertEquals(fetches, typeFetches())
    }

    /** The device's clock moves on by a day: the last fetch of the types is 25 h old. */
    private fun aDayPasses(main: MainActivity) {
        val prefs = main.getSharedPreferences(main.packageName + ".shared_prefs", Context.MODE_PRIVATE)
        prefs.edit().putLong("LAST_PREMIUM_CONTENT_TYPES_CALL", System.currentTimeMillis() - 25 * 3600_000L).commit()
    }

    /** The user opens the news ticker tab and taps the top channel's "plus" item. */
    private fun openPremiumItem(main: MainActivity): RecyclerView {
        SharedSteps.tab(main, R.id.action_newsticker)
        val root = main.window.decorView
        var list: RecyclerView? = null
        assertTrue(AppHost.waitFor { list = topChannel(root); list != null })
        list!!.scrollToPosition(3)
        AppHost.waitFor(500) { false }
        SharedSteps.tap(root, "Plus: Analyse zur Wahl")
        return list!!
    }

    private fun topChannel(root: View) = SharedSteps.all<RecyclerView>(root).firstOrNull { list ->
        val adapter = list.adapter as? NewsTickerAdapter ?: return@firstOrNull false
        (0 until adapter.itemCount).any { adapter.getItemAt(it)?.itemId == "nt-3" }
    }
}
