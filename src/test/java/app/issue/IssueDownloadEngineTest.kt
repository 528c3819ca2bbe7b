package app.issue

import at.apa.pdfwlclient.pdfreader.PDFReaderActivity
import issue.open.IssueDownloads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner
import java.io.File

/** The engine fetches the zips named in the issue details, unzips and parses them, reports progress; pause/resume; expired URLs. */
@RunWith(HostRunner::class)
class IssueDownloadEngineTest {

    /**
     * This is a path template; details.format(id) puts the issue id in place of %s.
     */
    private val details = "/device/rest/api/issue/%s/issueDetails"

    private fun zips(id: String) = AppHost.backend.requests("GET", "/zips/$id/")

    /**
     * Lists every file, at any depth, under the app's external files folder.
     */
    private fun files(): List<File> =
        RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!.walkTopDown().filter { it.isFile }.toList()

    private fun issueDir(id: String) = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Download/issues/$id")

    @Test
    fun aTappedIssueIsFetchedUnzippedParsedAndThenOpensWithoutNetwork() {
        val main = IssueDownloads.download("1001")
        // every zip the issue details named: issue xml, 3 pages, the sections
        val fetched = zips("1001").filter { it.status == 200 }.map { it.path.substringAfterLast('/') }
        assertTrue(fetched.toString(), fetched.containsAll(listOf("issue_1001_1.zip", "page_100101_1.zip", "page_100103_1.zip")))
        assertTrue(fetched.toString(), fetched.any { it.startsWith("section_") })
        // unzipped to disk, the zips themselves removed
        val names = files().map { it.name }
        assertTrue(names.toString(), names.containsAll(listOf("page_100101.pdf", "page_100102.pdf", "page_100103.pdf")))
        assertTrue(names.toString(), names.any { it.startsWith("article_") && it.endsWith(".html") })
        val app = RuntimeEnvironment.getApplication()
        // The zips are deleted after unzipping, so the test waits until no file in either cache
        // folder ends in _1.zip.
        assertTrue(AppHost.waitFor { listOfNotNull(app.externalCacheDir, app.cacheDir).flatMap { it.walkTopDown().toList() }.none { it.name.endsWith("_1.zip") } })
        // parsed into the issue database
        val issue = IssueDownloads.onIo { IssueDownloads.db().observeIssue("1001").blockingGet() }
        val articles = issue.subIssueList.flatMap { it.sectionList }.flatMap { it.newsItemList }.map { it.title }
        assertTrue(articles.toString(), "Landtag beschließt neues Budget" in articles)
        assertTrue(IssueDownloads.onIo { IssueDownloads.db().isFullyDownloaded("1001") })
        // the tile's progress reached 100 %
        assertTrue(AppHost.waitFor { IssueDownloads.issueOnScreen(main, "1001")?.downloadProgress == 100f })
        // opened again: from the device, no request to the backend
        while (shadowOf(main).nextStartedActivity != null) Unit
        // Requests are cleared first, so any request for 1001 after the tap would show up.
        AppHost.backend.clearRequests()
        IssueDownloads.tap(main, "1001")
        assertEquals(PDFReaderActivity::class.java.name, IssueDownloads.startedIntent(main)?.component?.className)
        assertEquals(emptyList<Any>(), AppHost.backend.requests().filter { "1001" in it.path })
    }

    /** Taps the tile, waits until the issue zip is in, then pauses from the tile. */
    private fun startAndPause(id: String): android.app.Activity {
        val main = IssueDownloads.startApp()
        IssueDownloads.purchased(id)
        IssueDownloads.tap(main, id)
        // The main looper is stepped for up to 30 s, until a page zip has been requested and the
        // tile shows progress and is not paused.
        assertTrue(IssueDownloads.stepMain(30_000) {
            // a page zip is asked for: the issue zip before it is handled, the pages and sections wait
            zips(id).any { "/page_" in it.path } && IssueDownloads.issueOnScreen(main, id)?.let { it.downloadProgress >= 0f && !it.isDownloadPaused } == true
        })
        IssueDownloads.pauseButton(main, id)!!.performClick()
        assertTrue(AppHost.waitFor { IssueDownloads.issueOnScreen(main, id)!!.isDownloadPaused })
        // The test lets requests already in flight settle, records the count, waits two more
        // seconds and expects no new zip request.
        AppHost.waitFor(1_000) { false }
        val before = zips(id).size
        AppHost.waitFor(2_000) { false }
        assertEquals(before, zips(id).size)
        // The issue must not count as both downloaded and fully stored in the database.
        assertFalse(IssueDownloads.isDownloaded(id) && IssueDownloads.onIo { IssueDownloads.db().isFullyDownloaded(id) })
        return main
    }

    @Test
    fun aPausedDownloadWaitsAndOnResumeAnExpiredZipUrlFetchesNewDetailsAndCompletes() {
        val main = startAndPause("1001")
        // The same tile button resumes the download, so after this every zip URL known before is
        // expired.
        AppHost.backend.invalidateDownloadUrls()
        IssueDownloads.pauseButton(main, "1001")!!.performClick()
        assertTrue(AppHost.waitFor(60_000) { IssueDownloads.onIo { IssueDownloads.db().isFullyDownloaded("1001") } })
        assertTrue(zips("1001").toString(), zips("1001").any { it.status == 410 })
        // The details are fetched twice, once at the start and once for the new URLs after a 410.
        assertEquals(2, AppHost.backend.requests("POST", details.format("1001")).size)
    }

    @Test
    fun anExpiredZipUrlOfAnIssueNoLongerAuthorizedAbortsAndRemovesIt() {
        val main = startAndPause("1002")
        assertTrue(issueDir("1002").exists())
        // Taking the purchase away on the server means the new details no longer authorize the
        // issue.
        AppHost.backend.store.devices.values.forEach { it.purchasedIssues.remove("1002") }
        AppHost.backend.invalidateDownloadUrls()
        IssueDownloads.pauseButton(main, "1002")!!.performClick()
        assertTrue(AppHost.waitFor { AppHost.backend.requests("POST", details.format("1002")).size == 2 })
        // the delete worker removes the issue's folder
        assertTrue(AppHost.waitFor(30_000) { !issueDir("1002").exists() })
        // After the abort, the issue is no longer marked downloaded.
        assertFalse(IssueDownloads.isDownloaded("1002"))
    }
}
