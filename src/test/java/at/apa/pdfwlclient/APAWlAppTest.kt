package at.apa.pdfwlclient

import android.net.ConnectivityManager
import app.util.AppUtils
import at.apa.pdfwlclient.ui.splash.Screens
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner

/** The app process: its log file, network watching that switches the downloads, the Rx error hook. */
@RunWith(HostRunner::class)
class APAWlAppTest {

    @Test
    fun networkLossStopsTheDownloadsAndItsReturnStartsThemAgain() {
        AppHost.device()
        val app = RuntimeEnvironment.getApplication()
        Screens.launch()
        val log = File(AppUtils.getLogFilePath(app))
        fun after(first: String, then: String) = log.readText().let { it.indexOf(first) >= 0 && it.indexOf(then, it.indexOf(first)) > 0 }
        AppHost.waitFor { after("isServerReachable=true", "download -> IssueLoader -> start") }
        assertTrue(log.readText().contains("onAppStateChanged foreground"))

        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        AppHost.waitFor { after("isWithInternet=false", "download -> IssueLoader -> stop") }
        assertTrue(after("isWithInternet=false", "download -> IssueLoader -> stop"))

        AppHost.networkUp()
        AppHost.waitFor { after("download -> IssueLoader -> stop", "download -> IssueLoader -> start") }
        assertTrue(after("download -> IssueLoader -> stop", "download -> IssueLoader -> start"))
    }

    @Test
    fun undeliverableNetworkErrorsAreOnlyLoggedProgrammingErrorsReachTheThreadsHandler() {
        AppHost.device()
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        val seen = mutableListOf<Throwable>()
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> seen += e }
        try {
            RxJavaPlugins.onError(UndeliverableException(IOException("connection reset")))
            assertTrue(seen.isEmpty())
            RxJavaPlugins.onError(UndeliverableException(IllegalStateException("bug")))
            assertEquals(IllegalStateException::class.java, seen.single().javaClass)
        } finally {
            thread.uncaughtExceptionHandler = previous
        }
    }
}
