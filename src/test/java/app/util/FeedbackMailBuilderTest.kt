/*
 * Checks both ways the feedback mail is opened: from the drawer of a running app, and from the
 * splash dialog offered when startup hangs for more than 20 s. Each path ends in mail(), which
 * takes the started chooser and checks the recipient, the device data and the attached log read
 * back through the content resolver.
 */
package app.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import at.apa.pdfwlclient.whitelabel.R
import at.apa.pdfwlclient.ui.splash.Screens
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner

/** The feedback mail: chooser, recipient from the app's configuration, device data, the log file attached. */
@RunWith(HostRunner::class)
class FeedbackMailBuilderTest {

    @Test
    fun drawerFeedbackOpensTheMailChooserWithDeviceDataAndTheLog() {
        AppHost.device()
        val main = Screens.firstStart()
        Screens.drawer(main, R.id.nav_feedback)
        // Waits until the drawer action has started an activity; peek leaves it in place for
        // mail() to take.
        AppHost.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val mail = mail(main)
        // keys.single() holds only while exactly one device is registered on the backend.
        val deviceId = AppHost.backend.store.devices.keys.single()
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Device-Id: $deviceId"))
    }

    @Test
    fun splashStillWaitingAfter20SecondsOffersTheFeedbackMail() {
        AppHost.device()
        val url = System.getProperty("backend.url")
        // Port 1 on localhost is not reachable, so the splash never finishes its startup; the old
        // value is put back in finally so later tests reach the backend.
        System.setProperty("backend.url", "https://localhost:1")
        try {
            val splash = Screens.launch()
            AppHost.waitFor { Screens.dialog() != null }
            // Moves the main looper 21 s ahead, past the 20 s after which the splash offers the
            // feedback mail.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
            val info = splash.getString(R.string.splashscreen_feedback_info)
            AppHost.waitFor { info in Screens.dialogTexts() }
            // The positive button starts the chooser that mail() then takes from the splash.
            Screens.press(DialogInterface.BUTTON_POSITIVE)
            mail(splash)
        } finally {
            System.setProperty("backend.url", url)
        }
    }

    /** The chooser [from] started: a mail to the configured address with the device data and the app's log. */
    private fun mail(from: Activity): Intent {
        // nextStartedActivity takes the intent off the queue, so each started chooser can be
        // checked by mail() only once.
        val chooser = shadowOf(from).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Client-Version:"))
        @Suppress("DEPRECATION")
        val log = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The log is read through the URI the app attached, which also proves the URI can be
        // opened by the content resolver.
        val text = from.contentResolver.openInputStream(log)!!.reader().readText()
        assertTrue(text.contains("onAppStateChanged foreground"))
        return mail
    }
}
