/*
 * Drives the first start from the launcher, splash to onboarding to main, checking the backend
 * calls for registration, token, region and dashboard issues. A second test points the backend URL
 * at an unreachable address and expects the first start to stop on the splash's dialog.
 */
package at.apa.pdfwlclient.ui.splash

import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.onboarding.OnboardingActivity
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import testing.AppHost
import testing.HostRunner

/** The app's start from the launcher intent, against the backend stand-in. */
@RunWith(HostRunner::class)
class StartTest {

    @Test
    fun firstStartRegistersGoesThroughOnboardingAndEndsOnTheDashboard() {
        AppHost.device()
        val backend = AppHost.backend
        backend.clearRequests()
        val splash = AppHost.launch().get()
        // The screen right after the splash must be onboarding.
        val onboarding = AppHost.follow(splash)!!.get()
        assertTrue(onboarding is OnboardingActivity)
        // Each path must have been called at least once before onboarding shows; the path doubles
        // as the assertion message.
        listOf("/device/rest/registration/registerDevice", "/device/rest/api/auth/token", "/device/rest/api/region")
            .forEach { path -> assertTrue(path, backend.requests().any { it.path == path }) }

        val main = AppHost.userStep(onboarding)!!.get()
        assertTrue(main is MainActivity)
        AppHost.waitFor { "Aktuelle Ausgaben" in AppHost.texts(main.window.decorView) }
        // the dashboard's first widget shows the stand-in's widget config title and its issues
        assertTrue(AppHost.texts(main.window.decorView).contains("Aktuelle Ausgaben"))
        assertTrue(backend.requests().any { it.path == "/device/rest/api/issue/dashboard/findByCriteria" })
    }

    @Test
    fun firstStartWithoutAReachableServerBlocksWithItsDialog() {
        AppHost.device()
        val url = System.getProperty("backend.url")
        // Set before the launch, so the app starts against localhost port 1, where the connection
        // fails.
        System.setProperty("backend.url", "https://localhost:1")
        try {
            val splash = AppHost.launch().get()
            AppHost.waitFor { ShadowDialog.getShownDialogs().any { it.isShowing } }
            val text = AppHost.texts(ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView)
            assertTrue(text.contains(splash.getString(R.string.splashscreen_no_server_connection_and_first_start_dialog_text)))
            // The splash stays put: no next screen within 2 s.
            assertEquals(null, AppHost.follow(splash, 2_000))
        } finally {
            // Restored in finally, so later tests in this process reach the test backend again.
            System.setProperty("backend.url", url)
        }
    }
}
