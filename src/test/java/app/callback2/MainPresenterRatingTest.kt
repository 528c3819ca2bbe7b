/*
 * Checks that the in-app rating prompt comes at the start after the fifth download, and again only
 * once its interval has passed. The time it was last shown is read from PreferencesHelper. Each
 * prompt attempt is counted through a Timber tree that collects the review library's error. A test
 * plants the tree before it starts the app, and uproot removes it after each test.
 */
package app.callback2

import android.util.Log
import android.view.View
import app.config.PreferencesHelper
import at.apa.pdfwlclient.ui.main.UserSession
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.play.core.review.ReviewException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import testing.AppHost
import testing.HostRunner
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

/** The rating prompt after the configured number of downloads, at most once per interval. */
@RunWith(HostRunner::class)
class MainPresenterRatingTest {
    /**
     * This is a getter, so the application is read when it is used rather than when the test
     * object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A thread-safe list, so the tree can add to it from any thread while the test reads it.
     */
    private val reviewFailures = CopyOnWriteArrayList<Throwable>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Only error logs from showRatingDialog() that carry a throwable are kept, so the
            // list's size counts failed prompt attempts.
            if (priority == Log.ERROR && message.startsWith("showRatingDialog()") && t != null) reviewFailures += t
        }
    }

    /**
     * Timber's trees are global, so one left planted would collect logs during later tests.
     */
    @After
    fun uproot() = Timber.uproot(tree)

    private fun download(issueId: String) {
        val (main, sheet) = UserSession.issueSheet(issueId)
        sheet.dialog!!.findViewById<View>(R.id.positive_button).performClick()
        // After tapping the sheet's button, this waits for either a confirmation dialog or the
        // next activity, and then taps the dialog's button if one is shown.
        AppHost.waitFor { UserSession.shownDialog()?.findViewById<View>(android.R.id.button1) != null || UserSession.started(main) }
        UserSession.shownDialog()?.findViewById<View>(android.R.id.button1)?.performClick()
        UserSession.nextIntent(main, 60_000)
    }

    @Test
    fun promptAfterTheFifthDownloadThroughTheReviewLibraryThenNotAgainWithinTheInterval() {
        AppHost.device()
        Timber.plant(tree)
        UserSession.firstStart()
        val prefs = PreferencesHelper(app)
        // With four earlier downloads, the single download below brings the count to five.
        repeat(4) { prefs.incrementRatingDialogDownloadedIssuesCount() } // downloads of earlier days
        UserSession.nextStart()
        assertEquals(0L, prefs.shelfShowRatingDialogLastTimestamp)

        download("1001")
        assertTrue(AppHost.waitFor(60_000) { prefs.ratingDialogDownloadedIssuesCount == 5 })
        // The download itself triggers no prompt; the prompt comes at the next start.
        assertTrue(reviewFailures.isEmpty())
        UserSession.nextStart()
        val shownAt = prefs.shelfShowRatingDialogLastTimestamp
        assertTrue(shownAt > 0)
        // the review library runs and, without a store on this device, fails cleanly
        assertTrue(AppHost.waitFor { reviewFailures.isNotEmpty() })
        assertTrue(reviewFailures.single() is ReviewException)

        UserSession.nextStart()
        // A third start within the interval keeps the timestamp and adds no failure.
        assertEquals(shownAt, prefs.shelfShowRatingDialogLastTimestamp)
        assertEquals(1, reviewFailures.size)
    }

    @Test
    fun promptAgainOnceTheIntervalHasPassed() {
        AppHost.device()
        Timber.plant(tree)
        UserSession.firstStart()
        val prefs = PreferencesHelper(app)
        repeat(5) { prefs.incrementRatingDialogDownloadedIssuesCount() }
        // shown 31 days ago, the interval is one month
        val before = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000
        prefs.setShelfShowRatingDialogLastTimestamp(before)
        UserSession.nextStart()
        assertTrue(prefs.shelfShowRatingDialogLastTimestamp > before)
        assertTrue(AppHost.waitFor { reviewFailures.isNotEmpty() })
    }
}
