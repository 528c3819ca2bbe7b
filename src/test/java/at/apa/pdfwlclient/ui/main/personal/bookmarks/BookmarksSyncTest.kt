package at.apa.pdfwlclient.ui.main.personal.bookmarks

import at.apa.pdfwlclient.ui.main.MainScreens
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** With sync on, the list's change time decides whether the server's list replaces the local one; logout unregisters. */
@RunWith(HostRunner::class)
class BookmarksSyncTest {
    /** The stand-in has received such a request (the main looper runs meanwhile, as the app's calls resume on it). */
    private fun seen(method: String, path: String) = AppHost.waitFor(20_000) { AppHost.backend.requests(method, path).isNotEmpty() }

    @Test
    fun aNewerServerListReplacesTheLocalOneAnOlderOneIsLeftAndLogoutUnregisters() {
        val backend = AppHost.backend
        val api = "/device/rest/api/bookmarkList"
        val main = MainScreens.main(login = "abo1001" to "geheim")
        assertTrue(seen("POST", api))
        val list = BookmarkSteps.bookmarks(main)
        // first sync: no server change time known yet, the (empty) local list is uploaded directly
        assertTrue(seen("PUT", api))
        AppHost.waitFor(1_000) { false }

        // the subscriber's other device has bookmarked an article since
        backend.addBookmarkFromOtherDevice("abo1001", "1001", "1001001")
        backend.clearRequests()
        MainScreens.pull(list.requireView().findViewById(R.id.swipetorefresh))
        assertTrue(seen("GET", "$api/"))
        assertTrue(seen("PUT", api))
        assertTrue(AppHost.waitFor { BookmarkSteps.titles(list) == listOf("Landtag beschließt neues Budget") })

        // nothing newer on the server: the change time is asked, nothing is uploaded
        backend.clearRequests()
        MainScreens.pull(list.requireView().findViewById(R.id.swipetorefresh))
        assertTrue(seen("GET", "$api/"))
        AppHost.waitFor(2_000) { false }
        assertTrue(backend.requests("PUT", api).isEmpty())

        MainScreens.drawer(main, R.id.nav_logout)
        assertTrue(seen("DELETE", "$api/"))
        assertTrue(AppHost.waitFor { backend.bookmarkList("abo1001").second.isEmpty() })
    }
}
