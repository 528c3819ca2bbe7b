/*
 * Opens the main screen through SharedSteps, switches to the live content tab, and reads the URL
 * each WebView last loaded. The first test checks one page per channel, the tab titles and the
 * query, and then signs in by handing the auth page's custom-scheme URL to its web client until
 * the subscribers' channel loads. The second test opens a news ticker item in the in-app browser
 * and hands that browser's web client a link to a channel anchor. The browser then finishes, and
 * the live tab loads the channel's page at that anchor.
 */
package at.apa.pdfwlclient.ui.main.livecontent

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.ui.authentification.webauth.AuthActivity
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.tabs.TabLayout
import newsticker.NewsTickerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner
import testing.SharedSteps

/** The live content tab, one web page per channel of the stand-in's channel list. */
@RunWith(HostRunner::class)
class LiveContentTest {

    /**
     * WebViews that never loaded a URL are dropped; only live channel pages and the not-authorized
     * page are kept.
     */
    private fun pages(root: View): List<String> =
        SharedSteps.all<WebView>(root).mapNotNull { shadowOf(it).lastLoadedUrl }.filter { "/live/" in it || "/web/abo.html" in it }

    @Test
    fun liveTabLoadsEachChannelInItsTabAndReloadsAfterSignIn() {
        val main = SharedSteps.toMain()
        SharedSteps.tab(main, R.id.action_livecontent)
        val root = main.window.decorView
        // Two pages, one for each channel in the list.
        assertTrue(AppHost.waitFor { pages(root).size == 2 })
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout_livecontent)
        // Each tab's custom view must hold exactly one text; the titles are compared in tab order.
        assertEquals(listOf("Wahl-Ticker", "Plus-Ticker"), (0 until tabs.tabCount).map { AppHost.texts(tabs.getTabAt(it)!!.customView!!).single() })
        val wahl = pages(root).single { "/live/wahl.html" in it }
        // The channel's URL carries os=Android and loggedIn=0 while no one is signed in.
        assertTrue(wahl, wahl.contains("os=Android") && wahl.contains("loggedIn=0"))
        // the subscribers' channel shows its not-authorized page while nobody is signed in
        assertTrue(pages(root).toString(), pages(root).any { "/web/abo.html" in it })

        // the user signs in on the auth page (its form hands the credentials to the app)
        SharedSteps.drawerItem(main, R.id.nav_login)
        val auth = AppHost.follow(main)!!.get() as AuthActivity
        val page = SharedSteps.all<WebView>(auth.window.decorView).single()
        // Passes the custom-scheme URL straight to the auth page's web client through the string
        // overload, as the form's navigation would.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "MPS.checkAboUserAndLogin://?aboNo=abo1001&aboPassword=geheim")
        // After sign-in the subscribers' channel loads its live page.
        assertTrue(AppHost.waitFor { pages(root).any { "/live/plus-live.html" in it } })
    }

    @Test
    fun linkToAChannelAnchorOpensTheLiveTabAtThatAnchor() {
        val main = SharedSteps.toMain()
        // a web page of the in-app browser (opened from a news ticker item) links to the channel's anchor
        SharedSteps.tab(main, R.id.action_newsticker)
        val root = main.window.decorView
        // A RecyclerView with no NewsTickerAdapter counts as 0 items, which fails the greater-than
        // check.
        assertTrue(AppHost.waitFor { SharedSteps.all<RecyclerView>(root).any { (it.adapter as? NewsTickerAdapter)?.itemCount ?: 0 > 0 } })
        SharedSteps.tap(root, "Regierung stellt Budget vor")
        // The tap only records an intent; the test starts the browser itself.
        val browser = AppHost.start(SharedSteps.started(main)!!).get()
        val page = SharedSteps.all<WebView>(browser.window.decorView).single()
        // An anonymous WebResourceRequest for the request overload: a main-frame GET with a user
        // gesture and no headers.
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("MPS.showLiveContent://?channel=wahl&anchor=e2")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, link)
        // Both must hold: the browser finishes, and the main screen's live tab loads the channel's
        // page.
        assertTrue(AppHost.waitFor { browser.isFinishing && pages(root).any { "/live/wahl.html" in it } })
        val wahl = pages(root).single { "/live/wahl.html" in it }
        // The anchor from the link ends up as the URL's "#e2" fragment.
        assertTrue(wahl, wahl.endsWith("#e2"))
    }
}
