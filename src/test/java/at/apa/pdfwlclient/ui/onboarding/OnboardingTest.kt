/*
 * Walks the first-run onboarding on a freshly set up device and checks which fragment is resumed
 * after each button press. page names the last resumed fragment, press clicks a button by its name
 * and waits for an expected page, and consents reads the consent map of the one device the backend
 * holds. The first test accepts all on the privacy page, must choose a region before it can leave
 * the regions page, and skips the login. The second opens the privacy settings, flips one switch
 * and saves.
 */
package at.apa.pdfwlclient.ui.onboarding

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.splash.Screens
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** The first-run pages, their order and gates, and the consent the privacy page records on the server. */
@RunWith(HostRunner::class)
class OnboardingTest {

    /**
     * Paused fragments stay in the manager's list, so only the last resumed one counts; the result
     * is null when none is resumed.
     */
    private fun page(o: Activity) = (o as FragmentActivity).supportFragmentManager.fragments.lastOrNull { it.isResumed }?.javaClass?.simpleName

    private fun press(o: Activity, button: String, expectedPage: String) {
        Screens.button(o, button).performClick()
        // The wait's result is ignored; the assert that follows reports the page that was actually
        // reached.
        AppHost.waitFor { page(o) == expectedPage }
        assertEquals(expectedPage, page(o))
    }

    /**
     * single fails unless the backend stores exactly one device.
     */
    private fun consents() = AppHost.backend.store.devices.values.single().consents

    @Test
    fun pagesComeInTheirOrderTheRegionPageNeedsAChoiceAndLaterFinishes() {
        AppHost.device()
        val backend = AppHost.backend
        val o = Screens.follow(Screens.launch())!!
        assertTrue(o is OnboardingActivity)
        AppHost.waitFor { page(o) == "OnboardingWelcomeFragment" }
        assertEquals("OnboardingWelcomeFragment", page(o))
        // On the welcome page Later is INVISIBLE: it is hidden but still takes its space in the
        // layout.
        assertEquals(View.INVISIBLE, Screens.button(o, "onboarding_later").visibility)
        press(o, "onboarding_next", "OnboardingVersionFragment")
        // the changes of the changelog asset (in English on this device)
        AppHost.waitFor { "New: article view" in AppHost.texts(o.window.decorView) }
        assertTrue(AppHost.texts(o.window.decorView).toString(), "New: article view" in AppHost.texts(o.window.decorView))
        press(o, "onboarding_next", "OnboardingPrivacyFragment")
        assertEquals(o.getString(R.string.onboarding_privacy_acceptall_button), (Screens.button(o, "onboarding_next") as TextView).text)
        // accept all: every consent the app asks for is granted on the server
        press(o, "onboarding_next", "OnboardingRegionsFragment")
        // The consents reach the backend asynchronously, so the map is compared only once both
        // entries have arrived.
        AppHost.waitFor { consents().size == 2 }
        assertEquals(mapOf("statistics_mpsanalytics_enabled" to true, "crashlytics_enabled" to true), consents())

        // no region chosen: Next stays on the page
        press(o, "onboarding_next", "OnboardingRegionsFragment")
        // Next without a region keeps the regions fragment resumed, so press passes; the hint text
        // shows that the press was refused.
        AppHost.waitFor { o.getString(R.string.region_selection_needed) in AppHost.texts(o.window.decorView) }
        assertTrue(o.getString(R.string.region_selection_needed) in AppHost.texts(o.window.decorView))
        // The region is chosen with two taps and a pause between them; the stored device must then
        // carry SUED, sent in a PATCH body.
        Screens.tap(o.window.decorView, "Süden")
        AppHost.waitFor(2_000) { false }
        Screens.tap(o.window.decorView, "Süd")
        AppHost.waitFor { backend.store.devices.values.single().region == "SUED" }
        assertTrue(backend.requests("PATCH", "/device/rest/api/device").any { it.body.contains("\"region\":\"SUED\"") })
        press(o, "onboarding_next", "OnboardingLoginFragment")

        // Later on the login page leaves onboarding, and the activity that follows must be
        // MainActivity.
        Screens.button(o, "onboarding_later").performClick()
        assertTrue(Screens.follow(o) is MainActivity)
    }

    @Test
    fun privacySettingsSaveEachSwitchAsItsConsent() {
        AppHost.device()
        val o = Screens.follow(Screens.launch())!!
        AppHost.waitFor { page(o) == "OnboardingWelcomeFragment" }
        press(o, "onboarding_next", "OnboardingVersionFragment")
        press(o, "onboarding_next", "OnboardingPrivacyFragment")
        // "settings" shows the per-tracker switches, the same button then saves them
        Screens.button(o, "onboarding_later").performClick()
        // On the privacy page Later first reveals the per-tracker switches, and its label then
        // changes to the save text checked next.
        AppHost.waitFor(1_000) { false }
        assertEquals(o.getString(R.string.onboarding_privacy_save_button), (Screens.button(o, "onboarding_later") as TextView).text)
        Screens.button(o, "switch_privacy_mps_analytics").performClick()
        // The same button now saves the switches and moves on to the regions page.
        press(o, "onboarding_later", "OnboardingRegionsFragment")
        AppHost.waitFor { consents().size == 2 }
        assertEquals(mapOf("statistics_mpsanalytics_enabled" to true, "crashlytics_enabled" to false), consents())
        // Exactly two dsPermission POSTs are sent, matching the two consents stored.
        assertEquals(2, AppHost.backend.requests("POST", "/device/rest/api/dsgvo/dsPermission").size)
    }
}
