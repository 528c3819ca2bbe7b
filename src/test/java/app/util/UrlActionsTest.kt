/*
 * Taps links inside the dashboard's promo web widget and checks where each one leads. tapLink
 * finds the widget's WebView, reports its page as loaded and hands a synthetic tapped GET request
 * to the app's WebViewClient. started also requires that the client claimed the link, then takes
 * the next intent the app starts. Actions that start no activity are checked through backend
 * requests, the issue sheet or the shown main fragment instead.
 */
package app.util

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import at.apa.pdfwlclient.ui.authentification.webauth.AuthActivity
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroActivity
import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.MainScreens
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewWebView
import at.apa.pdfwlclient.ui.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner

/** Links in the app's web content (here the dashboard's promo web widget) that steer the app (`MPS.*` and others). */
@RunWith(HostRunner::class)
class UrlActionsTest {

    /** The page of the promo widget has loaded; the user taps a link to [url] in it. */
    private fun tapLink(main: MainActivity, url: String): Boolean {
        // first() fails if no dashboard widget is named "Promo"; the WebView inside it is then
        // looked up.
        val widget = MainScreens.views(main.window.decorView, WidgetViewWebView::class.java).first { it.widget.name == "Promo" }
        val web = MainScreens.views(widget, WebView::class.java).first()
        val client = shadowOf(web).webViewClient
        // The page is reported as finished before the link is tapped; an empty string is passed
        // while the view has no URL.
        client.onPageFinished(web, web.url ?: "")
        // A main-frame GET with a user gesture, the kind of request a tap on a link produces.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the client handled the link itself instead of letting the WebView load it.
        return client.shouldOverrideUrlLoading(web, request)
    }

    private fun started(main: MainActivity, url: String): Intent? {
        // The URL is the assertion message, so a failure names the link that was not claimed.
        assertTrue(url, tapLink(main, url))
        // Waits up to 5 s; null means the link started no activity.
        return MainScreens.nextIntent(main, 5_000)
    }

    /**
     * Looks into the child fragments one level below the top-level fragments, where the issue
     * sheet is found.
     */
    private fun sheetShown(main: MainActivity) = main.supportFragmentManager.fragments
        .flatMap { it.childFragmentManager.fragments }.any { it is IssueBottomSheetFragment }

    @Test
    fun aSearchLinkInTheDashboardsWebContentOpensTheSearchWithItsTerm() {
        val main = MainScreens.main()
        val search = started(main, "MPS.search://?term=Budget")!!
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertEquals("Budget", search.getStringExtra("BUNDLE_SEARCH_QUERY"))
    }

    @Test
    fun eachActionOfTheResolverLeadsWhereTheCodeSays() {
        val main = MainScreens.main()
        val base = AppHost.backend.baseUrl

        started(main, "MPS.showShelf://?categoryKey=magazin")!!.let {
            assertEquals(FenlaTroActivity::class.java.name, it.component!!.className)
            assertEquals(13, it.getIntExtra("BUNDLE_FENLATRO_ROWCONFIGID", -1))
            assertEquals("Magazin", it.getStringExtra("BUNDLE_FENLATRO_TITLE"))
        }
        started(main, "MPS.showAuthView://?voucherOnly=1&voucherCode=MAGAZIN1")!!.let {
            assertEquals(AuthActivity::class.java.name, it.component!!.className)
            // Only the end of the auth URL is fixed; the voucher code from the link is appended as
            // its last parameter.
            assertTrue(it.getStringExtra("WEBVIEWURL")!!.endsWith("&voucherCode=MAGAZIN1"))
        }
        // an internal link with noparameter=0 gets the client parameters
        started(main, "MPS.openLinkInternal://?url=https://web.example/page&noparameter=0")!!.let {
            assertEquals(InAppWebViewActivity::class.java.name, it.component!!.className)
            val url = it.getStringExtra("WEBVIEWURL")!!
            // The page URL has no query, so the client parameters start with "?" and loggedIn=0
            // comes last.
            assertTrue(url, url.startsWith("https://web.example/page?clientVersion=") && "&deviceType=" in url && url.endsWith("&loggedIn=0"))
            // The default is true, so false proves the extra was set rather than missing.
            assertEquals(false, it.getBooleanExtra("BUNDLE_WEBVIE_SIMPLE", true))
        }
        started(main, "MPS.openLinkInternalSimple://?url=https://web.example/simple")!!.let {
            assertEquals("https://web.example/simple", it.getStringExtra("WEBVIEWURL"))
            assertEquals(true, it.getBooleanExtra("BUNDLE_WEBVIE_SIMPLE", false))
        }
        started(main, "MPS.openLinkExternal://?url=https://web.example/outside")!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://web.example/outside", it.dataString)
        }
        // A mailto link starts a chooser wrapping an ACTION_SENDTO intent with the address and
        // subject taken from the link.
        started(main, "mailto:leser@mail.example?subject=Frage")!!.let {
            val mail = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            assertEquals("leser@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
            assertEquals("Frage", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        }
        started(main, "MPS.mailTo://?email=redaktion@mail.example&text=Hallo")!!.let {
            assertEquals("Hallo", it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        }
        started(main, "tel:+4312345")!!.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:+4312345", it.dataString) }
        // A PDF link is handed on with its URL as the intent's data.
        started(main, "https://files.example/blatt.pdf")!!.let { assertEquals("https://files.example/blatt.pdf", it.dataString) }
        // a link of the app's own deep-link host is handed back to the app
        val link = "https://links.live.example/samplenews?action=openIssue&issueId=1001"
        started(main, link)!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(link, it.dataString) }

        // Cleared so the feed request below is not confused with earlier traffic.
        AppHost.backend.clearRequests()
        assertTrue(tapLink(main, "MPS.playPodcast://?url=$base/feeds/podcast/morgen.xml"))
        // The podcast action only fetches the feed from the backend; no intent is checked.
        assertTrue(AppHost.backend.awaitRequest("GET", "/feeds/podcast/morgen.xml") != null)

        assertTrue(tapLink(main, "MPS.openIssue://?issueId=1002"))
        assertTrue(AppHost.waitFor { sheetShown(main) })
        // Opening the issue sheet also loads issue 1002 from the backend.
        assertTrue(AppHost.backend.requests().any { it.path == "/device/rest/api/issue/1002" })

        assertTrue(tapLink(main, "MPS.consumeVoucher://?voucherCode=PROBEWOCHE"))
        assertTrue(AppHost.backend.awaitRequest("POST", "/device/rest/api/voucher/PROBEWOCHE/consume") != null)

        assertTrue(tapLink(main, "MPS.showNewsticker://?channelId=sport"))
        // Each of these actions switches the main screen's fragment, checked by its tag rather
        // than by an intent.
        assertTrue(AppHost.waitFor { main.currentFragmentTag == "MAIN_NEWSTICKER" })
        assertTrue(tapLink(main, "MPS.showLocalIssues://"))
        assertTrue(AppHost.waitFor { main.currentFragmentTag == "MAIN_PERSONAL" })
        assertTrue(tapLink(main, "MPS.showLiveContent://?channel=wahl&anchor=e2"))
        assertTrue(AppHost.waitFor { main.currentFragmentTag == "MAIN_LIVECONTENT" })
    }

    @Test
    fun aLinkNoActionKnowsOpensInTheInAppBrowserAndAnUnknownActionOpensNothing() {
        val main = MainScreens.main()
        started(main, "https://web.example/artikel")!!.let {
            assertEquals(InAppWebViewActivity::class.java.name, it.component!!.className)
            assertEquals("https://web.example/artikel", it.getStringExtra("WEBVIEWURL"))
        }
        // started still asserts that the client claimed the link, so an unknown MPS action is
        // taken over but starts nothing within 5 s.
        assertEquals(null, started(main, "MPS.unknownAction://?x=1"))
    }
}
