package at.apa.pdfwlclient.ui.main.personal.bookmarks

import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.MainScreens
import at.apa.pdfwlclient.ui.main.UserSession
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.ArticleMenuSteps
import testing.HostRunner

/** Bookmark steps; the app's database lives once per process, so each test needing a clean one has its own class. */
internal object BookmarkSteps {
    /** The user opens Personal → Bookmarks. */
    fun bookmarks(main: MainActivity): BookmarksFragment {
        MainScreens.tab(main, R.id.action_personal)
        main.findViewById<TabLayout>(R.id.tabLayout_personal).getTabAt(1)!!.select()
        AppHost.waitFor { UserSession.fragments(main).any { it is BookmarksFragment && it.isResumed } }
        return UserSession.fragments(main).filterIsInstance<BookmarksFragment>().single()
    }

    fun titles(fragment: BookmarksFragment): List<String> =
        fragment.bookmarksAdapter.let { a -> (0 until a.itemCount).map { a.getBookmark(it).newsItemName ?: "" } }

    /** The user bookmarks article [newsItemId] in the article reader and leaves the reader. */
    fun bookmark(main: MainActivity, newsItemId: String) {
        val reader = ArticleMenuSteps.reader(main, newsItemId)
        ArticleMenuSteps.menu(reader, R.string.articlereader_menu_bookmark)
        check(AppHost.waitFor { reader.getCurrentNewsItem()?.isBookmarked == true }) { "not bookmarked" }
        reader.onBackPressed()
        AppHost.waitFor(1_000) { false }
    }
}

/** A bookmark set in the article reader is listed under Personal → Bookmarks and uploaded to the subscriber's list. */
@RunWith(HostRunner::class)
class BookmarksTest {

    @Test
    fun aBookmarkSetInTheReaderIsListedAndUploadedToTheSubscribersList() {
        val backend = AppHost.backend
        val main = MainScreens.main(login = "abo1001" to "geheim")
        assertTrue(backend.awaitRequest("POST", "/device/rest/api/bookmarkList", 20_000) != null)
        ArticleMenuSteps.download(main)
        BookmarkSteps.bookmark(main, "1001003")

        // leaving the reader syncs: the local list is newer than the (unknown) server time, it is uploaded
        val put = backend.awaitRequest("PUT", "/device/rest/api/bookmarkList", 20_000)
        assertTrue(put!!.body, put.body.contains("\"newsItemId\":1001003"))
        assertEquals(listOf("1001003"), backend.bookmarkList("abo1001").first)
        val list = BookmarkSteps.bookmarks(main)
        assertTrue(AppHost.waitFor { BookmarkSteps.titles(list) == listOf("Heimsieg im Derby") })
    }
}
