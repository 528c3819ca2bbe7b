package at.apa.pdfwlclient.ui

import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.ui.splash.Screens
import at.apa.pdfwlclient.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** Coming back from the background re-runs the init calls once the last start is hours back. */
@RunWith(HostRunner::class)
class BaseActivityTest {

    @Test
    fun returnHoursAfterTheLastStartRerunsTheInitCallsWithoutChangingScreen() {
        AppHost.device()
        val backend = AppHost.backend
        val main = Screens.firstStart()
        val screen = Screens.controller(main)
        // The app was last started five hours ago.
        (main.application as APAWlApp).preferencesHelper.setLastStartApp(System.currentTimeMillis() - 5 * 3_600_000L)
        screen.pause().stop()
        backend.clearRequests()
        screen.restart().resume()

        val splash = Screens.follow(main)!!
        assertTrue(splash is SplashActivity)
        assertFalse(splash.intent.getBooleanExtra("BUNDLE_FRESH_APPSTART", true))
        AppHost.waitFor { splash.isFinishing }
        assertTrue(splash.isFinishing)
        assertNull(Screens.follow(splash, 2_000))
        assertEquals(1, backend.requests("PATCH", "/device/rest/api/device").size)
        assertEquals(1, backend.requests("GET", "/device/rest/api/applicationSettings").size)
        assertEquals(1, backend.requests("GET", "/device/rest/api/device").size)

        // A return shortly after that start does not run them again.
        Screens.settle()
        screen.pause().stop()
        screen.restart().resume()
        assertNull(Screens.follow(main, 2_000))
    }
}
