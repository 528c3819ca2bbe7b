/*
 * Checks three outgoing streams: the backend's stats events around foreground and push-triggered
 * downloads, the remote device log that is switched on for admin devices, and the usage statistics
 * sent after an article is read. Every test first sets up WorkManager, the device, storage and the
 * network in that order, then starts the app through UserSession. Results are read from the
 * backend's recorded store and request log, mostly as untyped maps. readAnArticle is the shared
 * path for the two usage-statistics tests and returns the requests that reached `/stats/`.
 */
package app.stats

import android.view.View
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.UserSession
import at.apa.pdfwlclient.ui.splash.Screens
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication
import testing.AppHost
import testing.ArticleMenuSteps
import testing.HostRunner

/** The backend's own statistics around downloads, the usage statistics' tracker and the remote device log. */
@RunWith(HostRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StatsManagerTest {
    /**
     * A getter, so each access reads AppHost.backend again rather than holding the instance from
     * the first read.
     */
    private val backend get() = AppHost.backend

    // the stand-in's records as plain maps: its JSON classes come from the host's class loader, not the app's
    @Suppress("UNCHECKED_CAST")
    private fun records(list: List<*>) = list as List<Map<String, Any?>>

    /**
     * Keeps the event types of one issue in the order they were stored; trim('"') removes the
     * quotes that the values' toString keeps, so "\"1001\"" compares equal to 1001.
     */
    private fun events(issueId: String) = records(backend.store.statsEvents).filter { it["issueId"].toString().trim('"') == issueId }
        .map { it["eventType"].toString().trim('"') }

    @Test
    fun downloadFromTheIssueSheetPostsTheStatsEventsAroundIt() {
        // Fresh WorkManager and storage come before the first start, so no download or worker left
        // over from an earlier test is counted.
        UserSession.freshWorkManager()
        AppHost.device()
        issue.open.IssueDownloads.freshStorage()
        UserSession.validatedNetwork()
        UserSession.firstStart()
        val (main, sheet) = UserSession.issueSheet("1001")
        sheet.dialog!!.findViewById<View>(R.id.positive_button).performClick()
        // After the sheet's download button is pressed, either a confirmation dialog appears or
        // the download starts; the next line confirms the dialog only if one is shown.
        AppHost.waitFor { UserSession.shownDialog()?.findViewById<View>(android.R.id.button1) != null || UserSession.started(main) }
        UserSession.shownDialog()?.findViewById<View>(android.R.id.button1)?.performClick()

        // Waits up to 60 s for the end event, then checks that exactly begin and end were posted
        // for 1001, in that order.
        assertTrue(AppHost.waitFor(60_000) { "ISSUE_DOWNLOAD_END" in events("1001") })
        assertEquals(listOf("ISSUE_DOWNLOAD_BEGIN", "ISSUE_DOWNLOAD_END"), events("1001"))
        // all() is also true when no statsEvent request was recorded; the wait above ensures at
        // least the events were stored.
        assertTrue(backend.requests("POST", "/device/rest/api/statsEvent").all { it.status == 204 })
    }

    @Test
    fun backgroundPushDownloadPostsTheBackgroundEvents() {
        UserSession.freshWorkManager()
        AppHost.device()
        issue.open.IssueDownloads.freshStorage()
        UserSession.validatedNetwork()
        UserSession.firstStart()
        // A push with content-available and an issue id starts the download without any tap; only
        // the background event types are expected.
        UserSession.push("content-available" to "1", "iId" to "1001", "message" to "Neue Ausgabe geladen")

        assertTrue(AppHost.waitFor(60_000) { "ISSUE_BG_DOWNLOAD_END" in events("1001") })
        assertEquals(listOf("ISSUE_BG_DOWNLOAD_BEGIN", "ISSUE_BG_DOWNLOAD_END"), events("1001"))
    }

    @Test
    fun adminDeviceLogPostsTheStatsEventsToTheLogUrlWithItsCredentials() {
        UserSession.freshWorkManager()
        AppHost.device()
        UserSession.firstStart()
        // Fixed 1 s pause, because the predicate never holds; remote logging is expected to be off
        // for a device that is not yet admin.
        AppHost.waitFor(1_000) { false }
        assertTrue(backend.store.remoteLogs.isEmpty())
        // the backend switches device logging on for admin devices: the next start reads it
        backend.setAdminDevice(backend.store.devices.values.single().id)
        UserSession.nextStart()
        UserSession.nextStart()

        assertTrue(AppHost.waitFor { records(backend.store.remoteLogs).any { it["category"].toString().contains("DashBoard") } })
        val post = backend.requests("POST", "/rest/log").first()
        assertEquals(204, post.status)
        // getData is called by reflection because the store's class comes from the host's class
        // loader; the JSON it returns holds the deviceLog credentials the app must use.
        val data = backend.store.javaClass.getMethod("getData").invoke(backend.store).toString()
        val log = org.json.JSONObject(data).getJSONObject("deviceLog")
        val credentials = log.getString("username") + ":" + log.getString("password")
        // Basic authentication of username:password; for example "u" and "p" give "u:p", which
        // encodes to "dTpw", giving "Basic dTpw".
        val expected = "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.toByteArray())
        // Header names are matched case-insensitively, and first() fails if no Authorization
        // header was sent.
        assertEquals(expected, post.headers.entries.first { it.key.equals("Authorization", true) }.value)
    }

    @Test
    fun withoutDeviceLogSettingsNothingIsLogged() {
        UserSession.freshWorkManager()
        AppHost.device()
        UserSession.firstStart()
        UserSession.nextStart()
        // A fixed 2 s pause after the second start, so that any log post would have been made
        // before the empty check.
        AppHost.waitFor(2_000) { false }
        assertTrue(backend.requests("POST", "/rest/log").isEmpty())
    }

    /**
     * The usage statistics: a first start with them accepted on the privacy page (else "settings", then "save" with
     * their switch left off), the free issue opened from its tile in the article view, its first article read for six
     * seconds, the app left and started again from the launcher; returns what reached the statistics server (`/stats/`)
     * in the 20 s after.
     */
    private fun readAnArticle(accept: Boolean): List<backend.RecordedRequest> {
        AppHost.device()
        IssueDownloads.freshStorage()
        // Launching leads to the onboarding screen, which both the accepting and the declining
        // path start from.
        val onboarding = AppHost.follow(AppHost.launch().get())!!.get()
        if (!accept) {
            AppHost.waitFor { Screens.button(onboarding, "onboarding_next").isShown }
            // Two "next" taps then two "later" taps, with a 1 s pause after each, leave the
            // statistics switch off as described above.
            repeat(2) { Screens.button(onboarding, "onboarding_next").performClick(); AppHost.waitFor(1_000) { false } }
            repeat(2) { Screens.button(onboarding, "onboarding_later").performClick(); AppHost.waitFor(1_000) { false } }
        }
        val main = AppHost.userStep(onboarding)!!.get() as MainActivity
        ArticleMenuSteps.download(main)
        IssueDownloads.startedIntent(main)
        // With the HTML viewer preferred, tapping the downloaded issue starts the article reader,
        // not the page viewer.
        main.dataManager.preferencesHelper.setPreferredViewerType("PREFERRED_VIEWER_TYPE_HTML")
        IssueDownloads.tap(main, "1001")
        val reader = AppHost.start(IssueDownloads.startedIntent(main)!!).get() as ArticleReaderActivity
        check(AppHost.waitFor { reader.getCurrentNewsItem() != null }) { "no article shown" }
        // The six-second reading time the reported duration is measured against.
        AppHost.waitFor(6_000) { false }
        AppHost.leave()
        UserSession.nextStart()
        // Stops as soon as one `/stats/` request has a status other than 0, or after 20 s; the
        // full list is returned, so it is empty when nothing was sent.
        AppHost.waitFor(20_000) { backend.requests("POST", "/stats/").any { it.status != 0 } }
        return backend.requests("POST", "/stats/")
    }

    @Test
    fun acceptedUsageStatisticsReachTheStatisticsServerWithTheTrackersKey() {
        // single() also asserts that exactly one statistics request was sent.
        val post = readAnArticle(accept = true).single()
        assertEquals(204, post.status)
        val data = org.json.JSONObject(backend.store.javaClass.getMethod("getData").invoke(backend.store).toString())
        val key = data.getJSONObject("applicationSettings").getJSONObject("statisticsTrackerSettings").getString("apiKey")
        assertEquals(key, post.headers.entries.first { it.key.equals("x-api-key", true) }.value)
        val event = org.json.JSONObject(post.body).getJSONArray("events").getJSONObject(0).getJSONObject("event")
        // Comparing a pair checks the event name and the content id in one assertion.
        assertEquals("TimedPresentArticle" to "1001001", event.getString("eventName") to event.getString("contentId"))
        // At least 5, though 6 s were waited, so a measured duration up to one second short still
        // passes.
        assertTrue(event.getInt("duration") >= 5)
    }

    @Test
    fun declinedUsageStatisticsSendNothing() {
        assertTrue(readAnArticle(accept = false).isEmpty())
        // Declining is also recorded on the device as a false consent flag, not only by the
        // absence of requests.
        assertEquals(false, backend.store.devices.values.single().consents["statistics_mpsanalytics_enabled"])
    }
}
