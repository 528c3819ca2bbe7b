/*
 * Checks which browser the info links use. Two helpers read a started intent: inApp expects
 * InAppWebViewActivity and returns its WEBVIEWURL extra, and external expects ACTION_VIEW and
 * returns its data string. Both fail the test on a null intent. The drawer opens imprint and
 * website in the app, and a property set by reflection keeps the SSO token out of the imprint URL.
 * In the settings screen the privacy rows open externally, while the terms link of the
 * subscriptions screen opens in the app. URLs are compared with the fake backend's base URL.
 */
package at.apa.pdfwlclient.ui.main

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceGroupAdapter
import app.config.AppConfig
import at.apa.pdfwlclient.ui.authentification.jalsano.JalsaNoActivity
import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity
import at.apa.pdfwlclient.ui.settings.PreferenceFragment
import at.apa.pdfwlclient.whitelabel.R
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** Imprint, website, terms and privacy open in the in-app or the external browser as set. */
@RunWith(HostRunner::class)
class InfoLinksTest {
    /**
     * A getter, so each read takes the backend's current base URL.
     */
    private val origin get() = AppHost.backend.baseUrl

    private fun inApp(intent: Intent?): String {
        assertEquals(InAppWebViewActivity::class.java.name, intent!!.component!!.className)
        return intent.getStringExtra("WEBVIEWURL")!!
    }

    private fun external(intent: Intent?): String {
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        return intent.dataString!!
    }

    @Test
    fun imprintAndWebsiteFromTheDrawerOpenInTheInAppBrowser() {
        AppHost.device()
        val main = UserSession.firstStart()

        UserSession.drawer(main, R.id.nav_imprint)
        val imprint = inApp(UserSession.nextIntent(main))
        assertTrue(imprint, imprint.startsWith("$origin/imprint"))

        // WEBSITE_BUTTON_OPEN_INTERNAL: the website with the reader's parameters, in the app
        UserSession.drawer(main, R.id.nav_website)
        val website = inApp(UserSession.nextIntent(main))
        assertTrue(website, website.startsWith("$origin/") && website.contains("?"))
    }

    @Test
    fun withoutUserDataForWebViewsTheSingleSignOnTokenIsNotSent() {
        AppHost.device()
        val main = UserSession.firstStart() as MainActivity
        // The token is stored first, so its absence from the URL comes from the property and not
        // from a missing token.
        main.dataManager.preferencesHelper.setTokenSso("sso-abo1001")
        (AppConfig::class.java.getDeclaredField("properties").apply { isAccessible = true }.get(main.assetsHelper) as Properties)
            .setProperty("SEND_USER_DATA_TO_WEB_VIEWS", "false")
        // Opened after the property change, so the imprint URL is built with user data switched
        // off.
        UserSession.drawer(main, R.id.nav_imprint)
        val imprint = inApp(UserSession.nextIntent(main))
        assertFalse(imprint, "tokenSSO" in imprint)
    }

    @Test
    fun privacyFromTheSettingsOpensExternallyAndTermsFromTheSubscriptionsInTheApp() {
        AppHost.device()
        val main = UserSession.firstStart()
        UserSession.drawer(main, R.id.nav_settings)
        val screen = AppHost.start(UserSession.nextIntent(main)!!).get() as FragmentActivity
        val settings = screen.supportFragmentManager.findFragmentByTag("PreferenceFragment") as PreferenceFragment
        // Rows further down have no view until scrolled to, so the row's adapter position is found
        // and scrolled to. The test then waits up to two seconds for its holder before clicking
        // it.
        fun tap(key: Int) {
            val row = settings.findPreference<Preference>(screen.getString(key))!!
            val position = (settings.listView.adapter as PreferenceGroupAdapter).getPreferenceAdapterPosition(row)
            settings.listView.scrollToPosition(position)
            AppHost.waitFor(2_000) { settings.listView.findViewHolderForAdapterPosition(position) != null }
            settings.listView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        tap(R.string.prefs_category_privacy_info)
        // The privacy row's target opens outside the app.
        val privacy = external(UserSession.nextIntent(screen))
        assertTrue(privacy, privacy.contains("/privacy"))
        tap(R.string.prefs_apaprivacy)
        assertTrue(external(UserSession.nextIntent(screen)).contains("/privacy-vendor"))
        // The settings screen is finished before the drawer of the main screen is used again.
        screen.finish()

        UserSession.drawer(main, R.id.nav_showsubscriptions)
        val subscriptions = AppHost.start(UserSession.nextIntent(main)!!).get()
        assertTrue(subscriptions is JalsaNoActivity)
        // The safe call covers the time before the terms view exists; the wait ends once it is
        // shown.
        AppHost.waitFor { subscriptions.findViewById<View>(R.id.nativeauth_terms)?.isShown == true }
        subscriptions.findViewById<View>(R.id.nativeauth_terms).performClick()
        val terms = inApp(UserSession.nextIntent(subscriptions))
        assertTrue(terms, terms.startsWith("$origin/terms"))
    }
}
