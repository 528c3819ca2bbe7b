/*
 * Opens a downloaded issue in the article reader and drives it by its swipe list, the MPS.goto
 * links of its web view client, its popup menu and its content drawer. Each test goes through
 * openReader, which switches the preferred viewer to HTML before tapping the tile. The current
 * article is read from getCurrentNewsItem's title. Changes of article arrive asynchronously, so
 * the tests wait for them with AppHost.waitFor.
 */
package at.apa.pdfwlclient.ui.articlereader

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import articlereader.ArticleReaderAdapter
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.ui.search.SearchActivity
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner
import testing.SharedSteps

/** The article reader of a downloaded issue. */
@RunWith(HostRunner::class)
class ArticleReaderActivityTest {

    /** The user prefers the article view and opens the downloaded issue from its tile. */
    private fun openReader(): ArticleReaderActivity {
        val main = IssueDownloads.download("1001")
        // The intent the download started is fetched and dropped, so the intent read after the tap
        // comes from the tap.
        IssueDownloads.startedIntent(main)
        // Set before the tap, so the tile opens the article reader instead of the PDF reader.
        main.dataManager.preferencesHelper.setPreferredViewerType("PREFERRED_VIEWER_TYPE_HTML")
        IssueDownloads.tap(main, "1001")
        val reader = AppHost.start(IssueDownloads.startedIntent(main)!!).get() as ArticleReaderActivity
        // check fails the test with "no article shown" when no article appears while waiting.
        check(AppHost.waitFor { reader.getCurrentNewsItem() != null }) { "no article shown" }
        return reader
    }

    /**
     * The article list is the RecyclerView with an ArticleReaderAdapter; any other list in the
     * layout is skipped.
     */
    private fun list(reader: ArticleReaderActivity) = SharedSteps.all<RecyclerView>(reader.window.decorView).first { it.adapter is ArticleReaderAdapter }

    private fun webView(reader: ArticleReaderActivity) = SharedSteps.all<WebView>(reader.window.decorView).first()

    private fun current(reader: ArticleReaderActivity) = reader.getCurrentNewsItem()?.title

    /** The reader's popup menu, opened from the toolbar. */
    private fun popup(reader: ArticleReaderActivity): View {
        // Always-false waits only let time pass, first for the reader to settle before the menu
        // click, then for the popup to show.
        AppHost.waitFor(500) { false }
        shadowOf(reader).clickMenuItem(R.id.menu_popupmenu)
        AppHost.waitFor(300) { false }
        // The popup's content is the latest popup window shown anywhere in the app.
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    @Test
    fun theIssueOpensAtItsFirstArticleAndASwipeShowsTheNext() {
        val reader = openReader()
        val rv = list(reader)
        // The issue holds three articles, and the reader opens at the first.
        assertEquals(3, rv.adapter!!.itemCount)
        assertEquals("Landtag beschließt neues Budget", current(reader))
        // Scrolling by one full list width pages to the next article.
        rv.scrollBy(rv.width, 0)
        AppHost.waitFor(1_000) { false }
        assertEquals("Bürgermeister kündigt Bürgerbefragung an", current(reader))
    }

    @Test
    fun linksMenuAndContentDrawerWork() {
        val reader = openReader()
        val client = reader.articleReaderWebViewClient
        val web = webView(reader)

        // MPS.goto* links of the article pages
        client.shouldOverrideUrlLoading(web, "MPS.gotolastarticle://")
        // The links move to the last article, back one, to article 1001001 (the first), forward
        // one, and to the first again.
        assertTrue(AppHost.waitFor(3_000) { current(reader) == "Heimsieg im Derby" })
        client.shouldOverrideUrlLoading(web, "MPS.gotopreviousarticle://")
        assertTrue(AppHost.waitFor(3_000) { current(reader) == "Bürgermeister kündigt Bürgerbefragung an" })
        client.shouldOverrideUrlLoading(web, "MPS.gotoarticle://1001001")
        assertTrue(AppHost.waitFor(3_000) { current(reader) == "Landtag beschließt neues Budget" })
        client.shouldOverrideUrlLoading(web, "MPS.gotonextarticle://")
        assertTrue(AppHost.waitFor(3_000) { current(reader) == "Bürgermeister kündigt Bürgerbefragung an" })
        client.shouldOverrideUrlLoading(web, "MPS.gotofirstarticle://")
        assertTrue(AppHost.waitFor(3_000) { current(reader) == "Landtag beschließt neues Budget" })
        // on the first article there is no previous one: the reader stays there
        client.shouldOverrideUrlLoading(web, "MPS.gotopreviousarticle://")
        // Time for a move that must not happen.
        AppHost.waitFor(1_000) { false }
        assertEquals("Landtag beschließt neues Budget", current(reader))

        // bookmark toggle: the menu then offers to remove it
        SharedSteps.tap(popup(reader), reader.getString(R.string.articlereader_menu_bookmark))
        // The bookmark item toggles the flag on the current news item.
        assertTrue(AppHost.waitFor { reader.getCurrentNewsItem()?.isBookmarked == true })
        assertTrue(reader.getString(R.string.articlereader_menu_bookmark_off) in AppHost.texts(popup(reader)))

        // font size and dark mode reach the article page's script
        val menu = popup(reader)
        // The size change is sent to the page as a loaded URL that contains the increaseFontSize()
        // call.
        menu.findViewById<View>(R.id.articlereader_menu_increasesize).performClick()
        assertTrue(shadowOf(webView(reader)).lastLoadedUrl.contains("increaseFontSize()"))
        // Dark mode is both stored as a preference and pushed to the page as javascript:setDark().
        SharedSteps.tap(menu, reader.getString(R.string.articlereader_menu_darkmode))
        assertTrue(reader.preferencesHelper.isArticleReaderDarkmode())
        assertEquals("javascript:setDark()", shadowOf(webView(reader)).lastLoadedUrl)

        // search in issue
        SharedSteps.tap(popup(reader), reader.getString(R.string.articlereader_menu_search))
        val search = IssueDownloads.startedIntent(reader)
        assertEquals(SearchActivity::class.java.name, search?.component?.className)
        // The search is limited to issue 1001 through BUNDLE_SEARCH_ISSUEID.
        assertEquals("1001", search!!.getStringExtra("BUNDLE_SEARCH_ISSUEID"))

        // the content drawer lists the sections and opens an article
        shadowOf(reader).clickMenuItem(R.id.menu_content)
        val drawer = SharedSteps.all<DrawerLayout>(reader.window.decorView).first()
        // Steps the drawer's animation by hand, 40 times at 20 ms, so that its entries are laid
        // out before the tap by text.
        repeat(40) { drawer.computeScroll(); AppHost.waitFor(20) { false } }
        SharedSteps.tap(reader.window.decorView, "Heimsieg im Derby")
        assertTrue(AppHost.waitFor(3_000) { current(reader) == "Heimsieg im Derby" })

        // back to the printed page of the article: the PDF reader opens at it and the article reader closes
        SharedSteps.tap(popup(reader), reader.getString(R.string.articlereader_menu_pdfreader))
        val pdf = IssueDownloads.startedIntent(reader)
        // The PDF reader gets the page id of the current article, and the article reader finishes.
        assertEquals(reader.getCurrentNewsItem()!!.pageId, pdf!!.getStringExtra("BUNDLE_PAGE_ID"))
        assertTrue(reader.isFinishing)
    }
}
