/*
 * Tests two process-wide parts of the app: the network callbacks that pause and resume downloads,
 * still active after the app went to the background and came back, and the RxJava error hook. The
 * first test checks the effect through the backend's zip request log and the app's log file. The
 * second swaps the current thread's uncaught-exception handler and restores it.
 */
package at.apa.pdfwlclient

import android.net.ConnectivityManager
import app.util.AppUtils
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.splash.Screens
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import issue.open.IssueDownloads
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner

/** The app process: network watching that switches the downloads, also after the background; the Rx error hook. */
@RunWith(HostRunner::class)
class APAWlAppTest {

    @Test
    fun afterTheBackgroundNetworkLossStillStopsTheRunningDownloadAndItsReturnCompletesIt() {
        AppHost.device()
        IssueDownloads.freshStorage()
        val app = RuntimeEnvironment.getApplication()
        // The app's own log file, read after leaving to confirm the background state was recorded.
        val log = File(AppUtils.getLogFilePath(app))
        Screens.firstStart()
        // the user leaves the app and comes back from the launcher
        Screens.leave()
        assertTrue(log.readText().contains("onAppStateChanged background"))
        val main = Screens.follow(Screens.launch()) as MainActivity
        // Download checks from here on read the database of the relaunched main activity.
        IssueDownloads.current = main.dataManager.getIssueModelDatabaseHelper()
        val zips = { AppHost.backend.requests("GET", "/zips/1001/") }
        IssueDownloads.tap(main, "1001")
        // Steps the main looper until at least one page zip has been requested, so the download is
        // surely running.
        assertTrue(IssueDownloads.stepMain(30_000) { zips().any { "/page_" in it.path } })

        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Every registered callback is told that the active network was lost, as the system would
        // on a disconnect.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        // After a 1 s pause for requests already in flight, the count must not grow over the next
        // 2 s; only then is the download counted as stopped.
        AppHost.waitFor(1_000) { false }
        val before = zips().size
        AppHost.waitFor(2_000) { false }
        assertEquals(before, zips().size)
        assertFalse(IssueDownloads.isDownloaded("1001"))

        AppHost.networkUp()
        // After the network returns, the same download must complete within 60 s.
        assertTrue(AppHost.waitFor(60_000) { IssueDownloads.isDownloaded("1001") })
    }

    @Test
    fun undeliverableNetworkErrorsAreOnlyLoggedProgrammingErrorsReachTheThreadsHandler() {
        AppHost.device()
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        val seen = mutableListOf<Throwable>()
        // Records what reaches the thread's handler instead of failing the test; restored in
        // finally.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> seen += e }
        try {
            // An undeliverable IOException is only logged, so nothing reaches the handler.
            RxJavaPlugins.onError(UndeliverableException(IOException("connection reset")))
            assertTrue(seen.isEmpty())
            RxJavaPlugins.onError(UndeliverableException(IllegalStateException("bug")))
            // The handler receives the wrapped IllegalStateException itself, not the
            // UndeliverableException around it.
            assertEquals(IllegalStateException::class.java, seen.single().javaClass)
        } finally {
            thread.uncaughtExceptionHandler = previous
        }
    }
}
