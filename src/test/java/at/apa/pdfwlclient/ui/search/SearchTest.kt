/*
 * Opens search from the drawer and checks the online archive search. A blank query must send
 * nothing. The term budget must be posted with page 0, size 15 and a date range from 60 days
 * before today up to today. The matching title shows BackgroundColorSpans over the matched word,
 * and tapping the result opens the issue bottom sheet.
 */
package at.apa.pdfwlclient.ui.search

import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import app.util.DateUtil
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.whitelabel.R
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner
import testing.SharedSteps

/** Search from the side menu; online the archive, offline the downloaded issues. */
@RunWith(HostRunner::class)
class SearchTest {

    /**
     * Both the request count and the request body are read from the backend's records under this
     * path.
     */
    private val archive = "/device/rest/api/archiveArticle/findByCriteria"

    @Test
    fun archiveSearchPostsTermAndFilterAndShowsHighlightedResults() {
        val main = SharedSteps.toMain()
        SharedSteps.drawerItem(main, R.id.nav_search)
        val search = AppHost.follow(main)!!.get() as SearchActivity
        val box = search.findViewById<SearchView>(R.id.searchView)
        assertTrue(AppHost.waitFor { box.queryHint == search.getString(R.string.search_hint_shelf_archive) })

        // a blank query is not submitted
        box.setQuery("  ", true)
        // A pause, then the POST count must still be zero, so the blank query was not submitted.
        AppHost.waitFor(500) { false }
        assertEquals(0, AppHost.backend.requests("POST", archive).size)

        box.setQuery("budget", true)
        val request = JSONObject(AppHost.backend.awaitRequest("POST", archive)!!.body)
        assertEquals("budget", request.getString("searchTerm"))
        assertEquals(0, request.getInt("page"))
        assertEquals(15, request.getInt("size"))
        // Today is taken in DateUtil.zone, the same zone the expected dates are checked in; the
        // range spans 60 days and ends today.
        val today = LocalDate.now(DateUtil.zone)
        assertEquals(today.minusDays(60).toString(), request.getString("dateFrom"))
        assertEquals(today.toString(), request.getString("dateTo"))

        val root = search.window.decorView
        assertTrue(AppHost.waitFor { SharedSteps.text(root, "Landtag beschließt neues Budget") != null })
        val title = SharedSteps.text(root, "Landtag beschließt neues Budget")!!.text as Spanned
        val marks = title.getSpans(0, title.length, BackgroundColorSpan::class.java)
        // The highlight covers Budget as it is shown in the title, although the term was typed in
        // lower case.
        assertEquals(listOf("Budget"), marks.map { title.substring(title.getSpanStart(it), title.getSpanEnd(it)) })
        // The header must contain the result count 1.
        assertTrue(search.findViewById<TextView>(R.id.result_header).text.contains("1"))

        // the result opens the issue's sheet
        SharedSteps.tap(root, "Landtag beschließt neues Budget")
        // The sheet opens asynchronously, so the assert waits until some fragment in the manager
        // is an IssueBottomSheetFragment.
        assertTrue(AppHost.waitFor { search.supportFragmentManager.fragments.any { it is IssueBottomSheetFragment } })
    }
}
