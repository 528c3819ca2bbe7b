package at.apa.pdfwlclient.ui.fenlatro

import android.widget.DatePicker
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.util.endOfDay
import at.apa.pdfwlclient.ui.main.MainScreens
import at.apa.pdfwlclient.whitelabel.R
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import testing.AppHost
import testing.HostRunner

/** The category shelf of a row, page by page, and its archive date picker. */
@RunWith(HostRunner::class)
class FenlaTroTest {
    private val vienna = ZoneId.of("Europe/Vienna")
    private val zone = TimeZone.getDefault()

    // a device in the publisher's zone (the app's dates are Vienna dates)
    @Before fun inVienna() = TimeZone.setDefault(TimeZone.getTimeZone(vienna))

    @After fun back() = TimeZone.setDefault(zone)

    @Test
    fun theRowsShelfListsItsIssuesAndThePickedArchiveDateStopsAtTheOldestIssue() {
        val main = MainScreens.main()
        MainScreens.tab(main, R.id.action_multishelf)
        AppHost.waitFor { "Archiv" in MainScreens.screen(main) }
        MainScreens.tap(main.window.decorView, "Archiv")
        AppHost.backend.clearRequests()
        val shelf = AppHost.start(MainScreens.nextIntent(main)!!).get() as FenlaTroActivity

        val first = AppHost.backend.awaitRequest("POST", "/device/rest/api/issue/shelf/findByCriteria")!!
        assertTrue(first.body, "\"size\":20" in first.body && "\"categoryId\":11" in first.body)
        assertTrue(AppHost.backend.requests().any { it.path == "/device/rest/api/multishelfRowConfig/11/minIssueDate" })
        val grid = MainScreens.views(shelf.window.decorView, RecyclerView::class.java).first()
        assertTrue(AppHost.waitFor { grid.adapter?.itemCount == 3 })   // the three NAT issues, newest first
        assertEquals("Tagblatt", shelf.supportActionBar?.title ?: shelf.title)

        // the archive date picker: its earliest day is the row's oldest issue (today-2), within the 90 days archive period
        val toolbar = MainScreens.views(shelf.window.decorView, Toolbar::class.java).first()
        assertTrue(AppHost.waitFor { toolbar.menu.findItem(1)?.isVisible == true })
        toolbar.menu.performIdentifierAction(1, 0)
        assertTrue(AppHost.waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<DatePicker>(R.id.v4shelf_dialog_archive_picker) != null } })
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<DatePicker>(R.id.v4shelf_dialog_archive_picker) != null }
        val picker = dialog.findViewById<DatePicker>(R.id.v4shelf_dialog_archive_picker)
        val oldest = AppHost.backend.store.today().minusDays(2)
        assertEquals(oldest, Instant.ofEpochMilli(picker.minDate).atZone(vienna).toLocalDate())
        picker.updateDate(2000, 0, 1)   // earlier than allowed: the picker stays at its earliest day
        AppHost.backend.clearRequests()
        dialog.findViewById<android.view.View>(R.id.positive_button).performClick()
        // the looper runs while waiting: a due maintenance check resumes the request on the main thread
        assertTrue(AppHost.waitFor { AppHost.backend.requests("POST", "/device/rest/api/issue/shelf/findByCriteria").any { it.status != 0 } })
        val picked = AppHost.backend.requests("POST", "/device/rest/api/issue/shelf/findByCriteria").last { it.status != 0 }
        assertTrue(picked.body, "\"dateTo\":\"$oldest\"" in picked.body)
        assertTrue(AppHost.waitFor { grid.adapter?.itemCount == 1 })
    }

    @Test
    fun theLatestArchiveDayEndsAtItsLastSecondAlsoWhenTheClocksChange() {
        val clocksChange = ZonedDateTime.of(2026, 3, 29, 1, 0, 0, 0, vienna)
        assertEquals(ZonedDateTime.of(2026, 3, 29, 23, 59, 59, 0, vienna), clocksChange.endOfDay())
    }
}
