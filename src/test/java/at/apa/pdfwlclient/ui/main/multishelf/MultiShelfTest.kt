/*
 * Drives the multishelf tab of the main activity at a fixed 411x891 dp xxhdpi screen with native
 * graphics, so text layouts are measured as on a device. The test opens the tab through shelf. It
 * then expects one GET of the row configs and three findByCriteria POSTs, one for each of category
 * ids 11, 12 and 13, each with page size 10. row scrolls the outer list and returns the attached
 * child that holds a title; whole and bottom then check that each tile's name and date fit inside
 * that row's inner list. Last, Archiv in the first row must start FenlaTroActivity with the row's
 * id and title.
 */
package at.apa.pdfwlclient.ui.main.multishelf

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.MainScreens
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.AppHost
import testing.HostRunner

/** The shelf tab, one row per row config with that row's issues (texts measured as the device draws them). */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MultiShelfTest {

    /**
     * Switches to the tab and finds the fragment by its manager tag; the cast throws if the tag is
     * absent or holds another fragment type.
     */
    private fun shelf(main: MainActivity): MultiShelfFragment {
        MainScreens.tab(main, R.id.action_multishelf)
        return main.supportFragmentManager.findFragmentByTag("MAIN_MULTISHELF") as MultiShelfFragment
    }

    /** The row (its view) whose title is [title], scrolled into view. */
    private fun row(fragment: MultiShelfFragment, position: Int, title: String): View {
        val rows = fragment.requireView().findViewById<RecyclerView>(R.id.multishelf_recyclerview)
        rows.scrollToPosition(position)
        // scrollToPosition only takes effect on a later layout pass, hence the wait for a shown
        // TextView with the title; its result is not checked, so a row that never appears fails at
        // first() below.
        AppHost.waitFor { MainScreens.views(rows, TextView::class.java).any { it.text == title && it.isShown } }
        // Only the currently attached children are searched, so the row must be on screen after
        // the scroll; first throws NoSuchElementException when no child holds the title.
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { row -> MainScreens.views(row, TextView::class.java).any { it.text == title } }
    }

    /**
     * Index 1 of getLocationInWindow is the top y in window pixels, so adding the height gives the
     * bottom edge; e.g. top 300 and height 48 give 348.
     */
    private fun bottom(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1] + view.height

    /** Whether [text]'s last shown line ends with its text (not cut at a line break or an ellipsis). */
    private fun whole(text: TextView) = text.layout.let {
        val last = minOf(it.lineCount, text.maxLines) - 1
        // The text counts as whole only if that line ends at the text's full length and no part of
        // it was replaced by an ellipsis.
        it.getLineEnd(last) == text.text.length && it.getEllipsisCount(last) == 0
    }

    @Test
    fun theShelfShowsARowPerConfigWithItsIssuesAndTheRowHeaderOpensTheCategoryShelf() {
        val main = MainScreens.main()
        // Clearing the recorded requests makes the counts below cover only what opening the tab
        // sends.
        AppHost.backend.clearRequests()
        val fragment = shelf(main)
        // The waitFor result is asserted, so a timeout before the third search fails here instead
        // of in the body checks.
        assertTrue(AppHost.waitFor { AppHost.backend.requests("POST", "/device/rest/api/issue/shelf/findByCriteria").size == 3 })
        assertTrue(AppHost.backend.requests().any { it.method == "GET" && it.path == "/device/rest/api/multishelfRowConfig" })
        val bodies = AppHost.backend.requests("POST", "/device/rest/api/issue/shelf/findByCriteria").map { it.body }
        // Each id must appear together with size 10 in some body; the message prints all bodies
        // when one is missing.
        listOf(11, 12, 13).forEach { id -> assertTrue(bodies.toString(), bodies.any { "\"categoryId\":$id" in it && "\"size\":10" in it }) }

        // The regional row sits at adapter position 1, below the Tagblatt row at 0.
        val regional = row(fragment, 1, "Regionalausgaben")
        assertTrue(AppHost.waitFor { MainScreens.screen(main).containsAll(listOf("Tagblatt Stadt", "Tagblatt Land")) })
        assertTrue(MainScreens.views(regional, TextView::class.java).any { it.text == "Tagblatt Stadt" })
        // a tile's name and date are shown whole inside its row
        val list = regional.findViewById<RecyclerView>(R.id.multishelf_row_recyclerview)
        val texts = MainScreens.views(list, TextView::class.java).filter { it.id == R.id.issue_name || it.id == R.id.issue_date }
        // At least four texts, e.g. two tiles with name and date, must be non-empty, not cut off,
        // and end at or above the inner list's bottom edge.
        assertTrue(texts.map { it.text }.toString(), texts.size >= 4 && texts.all { it.text.isNotEmpty() && whole(it) && bottom(it) <= bottom(list) })

        // Tapping Archiv in the row at position 0 must launch FenlaTroActivity with row config 11
        // and the title Tagblatt; the defaults -1 and true make a missing extra fail the checks
        // below.
        MainScreens.tap(row(fragment, 0, "Tagblatt"), "Archiv")
        val next = MainScreens.nextIntent(main)!!
        assertEquals(FenlaTroActivity::class.java.name, next.component!!.className)
        assertEquals(11, next.getIntExtra("BUNDLE_FENLATRO_ROWCONFIGID", -1))
        assertEquals("Tagblatt", next.getStringExtra("BUNDLE_FENLATRO_TITLE"))
        assertEquals(false, next.getBooleanExtra("BUNDLE_FENLATRO_ISOPENEDFROMDASHBOARD", true))
    }
}
