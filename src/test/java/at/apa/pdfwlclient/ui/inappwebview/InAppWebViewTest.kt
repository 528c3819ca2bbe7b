/*
 * Exercises the in-app web view activity and the document viewer through Robolectric's shadow
 * WebView, which records the last loaded URL and the registered script interfaces instead of
 * rendering. Two helpers imitate the user: tapLink hands a main-frame GET with a gesture to the
 * view's client, and menuShows rebuilds the options menu before reading an item's visibility.
 * Tests start activities from the intents the app asked for, then check loaded URLs, follow-up
 * intents and menu entries. One test changes a setting by reflection on the private properties
 * field of AppConfig, read from the activity's assetsHelper.
 */
package at.apa.pdfwlclient.ui.inappwebview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import app.config.AppConfig
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.UserSession
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WebInterface
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewWebView
import at.apa.pdfwlclient.ui.search.SearchActivity
import at.apa.pdfwlclient.whitelabel.R
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner
import testing.SharedSteps

/** The in-app web view (its page, the menu the settings allow, URL actions inside) and the document viewer a web widget opens. */
@RunWith(HostRunner::class)
class InAppWebViewTest {

    /**
     * Searches under the window's decor view, so the first WebView anywhere on the screen is
     * taken.
     */
    private fun page(activity: Activity) = page(activity.window.decorView)

    /**
     * first() throws if the view holds no WebView, which fails the test.
     */
    private fun page(view: View) = SharedSteps.all<WebView>(view).first()

    /** The page's engine asks the web view's client whether it handles [url] (a link the user tapped). */
    private fun tapLink(page: WebView, url: String) {
        // Describes a link the user tapped: main frame, with a gesture, no redirect, plain GET.
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // True means the client took the URL over instead of leaving it to the WebView; every link
        // these tests tap is expected to be handled that way.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, request))
        // The condition is never met, so this only runs the looper for the given time and lets
        // work the client posted finish.
        AppHost.waitFor(300) { false }
    }

    private fun menuShows(activity: Activity, item: Int): Boolean {
        // Invalidating makes the activity rebuild its menu, so visibility reflects the current
        // settings once the looper has run.
        activity.invalidateOptionsMenu()
        AppHost.waitFor(300) { false }
        // A menu without the item makes findItem give null and the visibility read throws, failing
        // the test.
        return SharedSteps.all<Toolbar>(activity.window.decorView).first().menu.findItem(item).isVisible
    }

    @Test
    fun theWebsiteOpensInTheInAppBrowserWithItsMenuAndHandlesLinksAndActions() {
        AppHost.device()
        val main = UserSession.firstStart()
        UserSession.drawer(main, R.id.nav_website)
        val intent = UserSession.nextIntent(main)!!
        // The URL handed over in the WEBVIEWURL extra is what the page is expected to load first.
        val url = intent.getStringExtra("WEBVIEWURL")!!
        val browser = AppHost.start(intent).get() as InAppWebViewActivity
        val page = page(browser)
        assertEquals(url, shadowOf(page).lastLoadedUrl)
        assertTrue(menuShows(browser, R.id.menu_showexternal) && menuShows(browser, R.id.menu_refresh))

        shadowOf(browser).clickMenuItem(R.id.menu_showexternal)
        val external = UserSession.nextIntent(browser)!!
        assertEquals(Intent.ACTION_VIEW, external.action)
        // Only the part before the query is compared, since the external intent's URL must start
        // with that base.
        assertTrue(external.dataString!!, external.dataString!!.startsWith(url.substringBefore("?")))

        // a plain link loads in place; an internal-link action with a url loads that url in the same view
        tapLink(page, "https://web.example/weiter")
        assertEquals("https://web.example/weiter", shadowOf(page).lastLoadedUrl)
        // The internal-link action takes its target from the url parameter and loads it in the
        // same view.
        tapLink(page, "MPS.openLinkInternal://?url=https://web.example/intern")
        assertEquals("https://web.example/intern", shadowOf(page).lastLoadedUrl)
        // an app action: the search with its term
        tapLink(page, "MPS.search://?term=Budget")
        // The search action leaves the browser by starting SearchActivity.
        val search = UserSession.nextIntent(browser)!!
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
    }

    @Test
    fun theOpenExternalEntryFollowsTheSettingAndTheSimpleModeAndAV5InternalLinkIsIgnored() {
        AppHost.device()
        val main = UserSession.firstStart() as MainActivity
        // The true argument opens the simple mode named in the test, where the open-external entry
        // is hidden although the setting is unchanged at this point.
        val simple = AppHost.start(InAppWebViewActivity.createIntent(main, true, "https://web.example/simple")).get()
        assertFalse(menuShows(simple, R.id.menu_showexternal))
        // the v5 form without a url parameter loads nothing
        tapLink(page(simple), "MPS.openLinkInternal://web.example/alt")
        // The page keeps its first URL, so the url-less internal link was consumed without loading
        // anything.
        assertEquals("https://web.example/simple", shadowOf(page(simple)).lastLoadedUrl)

        (AppConfig::class.java.getDeclaredField("properties").apply { isAccessible = true }.get(main.assetsHelper) as Properties)
            .setProperty("INAPPWEBVIEW_SHOWS_OPENEXTERNAL_BUTTON", "false")
        // Started after the property change, so this full-mode browser builds its menu with the
        // setting off.
        val full = AppHost.start(InAppWebViewActivity.createIntent(main, false, "https://web.example/voll")).get()
        assertFalse(menuShows(full, R.id.menu_showexternal))
    }

    @Test
    fun theDocumentViewerOpensThroughTheWeekliWidgetsScriptInterface() {
        AppHost.device()
        val main = UserSession.firstStart()
        // first() picks the first web widget on the main screen that is a Weekli widget and throws
        // if there is none.
        val widget = SharedSteps.all<WidgetViewWebView>(main.window.decorView).first { it.widget.isWeekliWidget() }
        // The interface is registered only once the widget's page is set up; waitFor yields
        // whether that happened.
        val script = AppHost.waitFor { shadowOf(page(widget)).getJavascriptInterface("WeekliWebInterface") != null }
        assertTrue(script)
        // the widget's page calls WeekliWebInterface.openDocumentViewer(url, id, type)
        (shadowOf(page(widget)).getJavascriptInterface("WeekliWebInterface") as WebInterface).openDocumentViewer("https://docs.example/heft.pdf", 7, 1)
        val viewer = UserSession.nextIntent(main)!!
        assertEquals(WeekliActivity::class.java.name, viewer.component!!.className)
        val weekli = AppHost.start(viewer).get() as WeekliActivity
        // The viewer loads the document URL it was given into its own web view.
        assertEquals("https://docs.example/heft.pdf", shadowOf(weekli.binding.webView).lastLoadedUrl)

        // inside the viewer, its page opens links in the in-app browser and closes the viewer
        val inside = shadowOf(weekli.binding.webView).getJavascriptInterface("WeekliWebInterface") as WebInterface
        // The viewer registers the same interface name on its own web view; through it a link goes
        // to the in-app browser.
        inside.openInternalWebBrowser("https://web.example/mehr")
        val browser = UserSession.nextIntent(weekli)!!
        assertEquals(InAppWebViewActivity::class.java.name, browser.component!!.className)
        assertEquals("https://web.example/mehr", browser.getStringExtra("WEBVIEWURL"))
        // Closing through the script interface finishes the viewer activity.
        inside.closeDocumentViewer()
        assertTrue(weekli.isFinishing)
    }
}
