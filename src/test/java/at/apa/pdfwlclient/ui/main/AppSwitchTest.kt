/*
 * Checks how the promo web widget handles an app-switch link whose appUrl names a package and
 * whose storeUrl carries the store address. The tapLink helper finds the single WebView inside the
 * promo area, reports its page as finished, then hands the link to the view's client. The test
 * taps the same link twice. Before Robolectric's package manager knows a launcher activity for the
 * package, the app opens the store URL. After one is registered, the app starts that launcher
 * component.
 */
package at.apa.pdfwlclient.ui.main

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner

/** A web widget's app link starts the other app when it is installed, else opens its store page. */
@RunWith(HostRunner::class)
class AppSwitchTest {
    private val sister = "com.example.sisterapp"
    private val store = "https://play.google.com/store/apps/details?id=$sister"
    /**
     * Uri.encode escapes the store URL's '?' and '=', so it stays one parameter value and does not
     * split the outer query.
     */
    private val link = "MPS.showApp://?appUrl=$sister&storeUrl=" + Uri.encode(store)

    /** The user taps the link in the promo widget's page (the WebView hands it to its client). */
    private fun tapLink(main: Activity, url: String) {
        // single() fails the test unless the promo area holds exactly one WebView.
        val web = UserSession.find(main.findViewById(R.id.widget_webview_promoarea)) { it is WebView }.single() as WebView
        val client = shadowOf(web).webViewClient
        // The page is first reported as finished with its last loaded URL, before the link is
        // passed on.
        client.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        client.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    @Test
    fun appLinkOpensTheStorePageUntilTheAppIsInstalledThenStartsIt() {
        AppHost.device()
        val main = UserSession.firstStart()
        // The condition is never met; this only runs the looper for a second so the main screen
        // and its widgets settle.
        AppHost.waitFor(1_000) { false }

        tapLink(main, link)
        val storePage = UserSession.nextIntent(main)!!
        assertEquals(Intent.ACTION_VIEW, storePage.action)
        assertEquals(store, storePage.dataString)

        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val launcher = ComponentName(sister, "$sister.StartActivity")
        packages.addActivityIfNotPresent(launcher)
        // A MAIN/LAUNCHER filter makes the package resolvable as launchable; this registration is
        // the only difference between the first and second tap.
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        tapLink(main, link)
        assertEquals(launcher, UserSession.nextIntent(main)!!.component)
    }
}
