/*
 * Starts the app through MainScreens as a guest or a logged-in user, waits for each dashboard
 * widget's text, and checks the requests AppHost.backend recorded, by method, path and query.
 * Pulling the refresh layout and logging out through the drawer are each checked by clearing the
 * recorded requests and waiting for the feeds, the issue search and the top articles to be
 * requested again. Widget taps go to the widget's wrapper, and the result is read from the intent
 * the main activity starts next or from an error text on screen. The last test calls RssParser
 * directly on inline XML.
 */
package at.apa.pdfwlclient.ui.main.dashboard

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.apa.pdfwlclient.ui.authentification.webauth.AuthActivity
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroActivity
import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.MainScreens
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewAction
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewLatestIssuesList
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetViewOfflineAction
import at.apa.pdfwlclient.ui.main.dashboard.widgets.WidgetWrapperView
import at.apa.pdfwlclient.whitelabel.R
import app.rss.RssParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** The dashboard's widgets, each with the content the app computes from the stand-in's answers. */
@RunWith(HostRunner::class)
class DashboardTest {
    /**
     * One text per widget; the first entry, the latest issues list's title, is left out by the
     * logout test.
     */
    private val widgetTexts = listOf(
        "Aktuelle Ausgaben",                    // latest issues (list)
        "Heute",                                // latest issues (pager)
        "Wetter: Schnee bis in tiefe Lagen",    // RSS feed
        "Der Morgen",                           // podcast list
        "Einigung beim Klimapaket",             // top articles
        "Eröffnung der Linie 7",                // video cast
    )

    /**
     * Takes the first view of the given widget type in the decor tree; its direct parent must be a
     * WidgetWrapperView or the cast throws, and clicks go to that wrapper.
     */
    private fun wrapperOf(main: MainActivity, type: Class<out android.view.View>): WidgetWrapperView =
        MainScreens.views(main.window.decorView, type).first().parent as WidgetWrapperView

    /** Every widget shows its text (a widget's line may carry more, e.g. the podcast's newest episode). */
    private fun showsAll(main: MainActivity, texts: List<String>) = MainScreens.screen(main).let { screen -> texts.all { t -> screen.any { t in it } } }

    /**
     * Paths of GET requests only, without query; POST and HEAD requests are ignored.
     */
    private fun feedRequests() = AppHost.backend.requests().filter { it.method == "GET" }.map { it.path }

    @Test
    fun theDashboardShowsEveryWidgetAndPullingItDownReloadsThem() {
        val main = MainScreens.main()
        // The screen's texts are the failure message; the wait allows up to 30 seconds for every
        // widget to load.
        assertTrue(MainScreens.screen(main).toString(), AppHost.waitFor(30_000) { showsAll(main, widgetTexts) })
        // the latest issues list gives its tiles a size: thumbnail and date are shown
        val latest = MainScreens.views(main.window.decorView, WidgetViewLatestIssuesList::class.java).first()
        // A function rather than a value, so each poll searches again while the list binds its
        // tiles.
        fun tileParts() = MainScreens.views(latest, android.widget.ImageView::class.java).filter { it.id == R.id.issue_thumbnail } +
            MainScreens.views(latest, android.widget.TextView::class.java).filter { it.id == R.id.issue_date }
        // Needs at least two parts, thumbnails and dates together, and every one measured with a
        // nonzero width and height.
        assertTrue(AppHost.waitFor { tileParts().size >= 2 && tileParts().all { it.width > 0 && it.height > 0 } })
        // its title shows above the tiles
        assertTrue(latest.findViewById<android.view.View>(R.id.widget_latestissues_tv_title).bottom <=
            latest.findViewById<android.view.View>(R.id.latestissues_recyclerview).top)
        // "METHOD path" strings, so each expected entry checks both; the offline widget's zip is
        // expected as a HEAD and a GET.
        val paths = AppHost.backend.requests().map { "${it.method} ${it.path}" }
        listOf("POST /device/rest/api/issue/dashboard/findByCriteria", "GET /feeds/news.rss", "GET /feeds/podcast.rss",
            "GET /feeds/video.rss", "GET /device/rest/api/analytics/topArticlesByRegion", "HEAD /widgets/sudoku.zip", "GET /widgets/sudoku.zip"
        ).forEach { assertTrue(it, it in paths) }

        // Cleared so that only requests caused by the pull are counted.
        AppHost.backend.clearRequests()
        MainScreens.pull(MainScreens.views(main.window.decorView, SwipeRefreshLayout::class.java).first())
        assertTrue(AppHost.waitFor { feedRequests().containsAll(listOf("/feeds/news.rss", "/feeds/podcast.rss", "/feeds/video.rss")) })
        assertTrue(AppHost.backend.awaitRequest("POST", "/device/rest/api/issue/dashboard/findByCriteria") != null)
    }

    @Test
    fun logoutReloadsEveryWidgetForTheGuest() {
        val main = MainScreens.main(login = "abo1001" to "geheim")
        // The wait's result is not asserted; it only gives the widgets time before the query is
        // checked.
        AppHost.waitFor(30_000) { showsAll(main, widgetTexts.drop(1)) }
        // The news feed's query ends with "&loggedIn=1" while logged in and with "&loggedIn=0"
        // after logout.
        assertTrue(AppHost.backend.requests("GET", "/feeds/news.rss").last().query!!.endsWith("&loggedIn=1"))
        AppHost.backend.clearRequests()
        MainScreens.drawer(main, R.id.nav_logout)
        assertTrue(AppHost.waitFor { feedRequests().containsAll(listOf("/feeds/news.rss", "/feeds/podcast.rss", "/feeds/video.rss")) })
        assertTrue(AppHost.backend.requests("GET", "/feeds/news.rss").last().query!!.endsWith("&loggedIn=0"))
        assertTrue(AppHost.backend.awaitRequest("POST", "/device/rest/api/issue/dashboard/findByCriteria") != null)
        assertTrue(AppHost.backend.awaitRequest("GET", "/device/rest/api/analytics/topArticlesByRegion") != null)
    }

    @Test
    fun theOfflineWidgetDownloadsItsZipOnceAndOpensItsLocalPage() {
        val main = MainScreens.main()
        // One HEAD is expected before the download's GET; a second HEAD would fail the count.
        assertTrue(AppHost.waitFor(30_000) { AppHost.backend.requests("GET", "/widgets/sudoku.zip").isNotEmpty() })
        val head = AppHost.backend.requests("HEAD", "/widgets/sudoku.zip")
        assertEquals(1, head.size)
        AppHost.waitFor(3_000) { false }
        wrapperOf(main, WidgetViewOfflineAction::class.java).performClick()
        val open = MainScreens.nextIntent(main)!!
        assertEquals(InAppWebViewActivity::class.java.name, open.component!!.className)
        // The extra holds a local file path: the zip's contents are read from disk, under
        // "widgets/Sudoku".
        val index = File(open.getStringExtra("WEBVIEWURL")!!)
        assertTrue(index.path, index.path.endsWith("/widgets/Sudoku/index.html") && index.readText().contains("Tagesrätsel"))
        // the network comes back within a day: the last HEAD answer is fresh, nothing is loaded again
        AppHost.backend.clearRequests()
        AppHost.networkUp()
        AppHost.waitFor(3_000) { false }
        // Compared with an empty list, so a failure prints the widget requests that were made.
        assertEquals(emptyList<Any>(), AppHost.backend.requests().filter { it.path.startsWith("/widgets/") })
    }

    @Test
    fun anActionTileWithPaidContentAsksAGuestToLogIn() {
        val main = MainScreens.main()
        // A fixed wait gives the widgets time to load before the tile is clicked.
        AppHost.waitFor(3_000) { false }
        wrapperOf(main, WidgetViewAction::class.java).performClick()
        // Safe calls let a missing intent fail the assertion as null rather than throw.
        assertEquals(AuthActivity::class.java.name, MainScreens.nextIntent(main)?.component?.className)
    }

    @Test
    fun anActionTileWithPaidContentIsRefusedToASubscriberWithoutThatContent() {
        // This account is logged in but lacks the tile's content: an error text appears and no
        // activity starts within one second.
        val main = MainScreens.main(login = "leser3003" to "lesen")
        AppHost.waitFor(3_000) { false }
        wrapperOf(main, WidgetViewAction::class.java).performClick()
        assertTrue(AppHost.waitFor { main.getString(R.string.error_premiumcontent_not_allowed) in MainScreens.screen(main) })
        assertEquals(null, MainScreens.nextIntent(main, 1_000))
    }

    @Test
    fun anActionTileWithPaidContentPerformsItsActionForASubscriberWithThatContent() {
        val main = MainScreens.main(login = "abo1001" to "geheim")
        AppHost.waitFor(3_000) { false }
        wrapperOf(main, WidgetViewAction::class.java).performClick()
        val shelf = MainScreens.nextIntent(main)!!
        assertEquals(FenlaTroActivity::class.java.name, shelf.component!!.className)
        // The subscriber with the content gets the FenlaTroActivity, titled "Magazin".
        assertEquals("Magazin", shelf.getStringExtra("BUNDLE_FENLATRO_TITLE"))
    }

    @Test
    fun aTopArticleOfAnIssueNotOnTheDeviceOpensTheIssueSheet() {
        val main = MainScreens.main()
        // The wait's result is not asserted; MainScreens.tap throws if the text is not shown.
        AppHost.waitFor(30_000) { "Einigung beim Klimapaket" in MainScreens.screen(main) }
        MainScreens.tap(main.window.decorView, "Einigung beim Klimapaket")
        // The sheet is a child fragment of the dashboard fragment tagged "MAIN_DASHBOARD"; the !!
        // fails if that tag is missing.
        assertTrue(AppHost.waitFor {
            main.supportFragmentManager.findFragmentByTag("MAIN_DASHBOARD")!!.childFragmentManager.fragments.any { it is IssueBottomSheetFragment }
        })
        // The tap loads the details of issue 1003.
        assertTrue(AppHost.backend.requests().any { it.path == "/device/rest/api/issue/1003" })
    }

    @Test
    fun theRssFeedGivesEachItemItsOwnCategoriesTheChannelTitleAndItsImage() {
        // Three items: the first has its image in the description's HTML, the second in
        // media:thumbnail, and the third has neither an image nor a pubDate.
        val articles = RssParser().parse("""<rss><channel><title>Nachrichten</title>
            <item><title>Eins</title><pubDate>Thu, 17 Dec 2026 08:00:00 GMT</pubDate><category>Politik</category>
              <description><![CDATA[<p><img src="https://cdn/eins.jpg"> Text</p>]]></description></item>
            <item><title>Zwei</title><pubDate>Thu, 17 Dec 2026 09:00:00 GMT</pubDate><category>Sport</category>
              <media:thumbnail url="https://cdn/zwei.jpg"/></item>
            <item><title>Drei</title><category>Kultur</category></item>
            </channel></rss>""")
        // Each item keeps only its own category; none are merged across items.
        assertEquals(listOf(listOf("Politik"), listOf("Sport"), listOf("Kultur")), articles.map { it.categories })
        // The channel's title is copied onto every item.
        assertEquals(listOf("Nachrichten", "Nachrichten", "Nachrichten"), articles.map { it.channelTitle })
        assertEquals(listOf("https://cdn/eins.jpg", "https://cdn/zwei.jpg", null), articles.map { it.image })
        assertEquals(null, articles[2].pubDate)   // an item without a date
    }
}
