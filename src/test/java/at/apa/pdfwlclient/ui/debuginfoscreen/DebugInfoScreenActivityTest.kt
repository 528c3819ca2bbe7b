/*
 * Drives the debug info screen on a tablet-sized Robolectric configuration against the app host's
 * fake backend. The admin test starts once, marks the single stored device as admin, then starts
 * again and opens an issue's sheet. It taps the tile's debug control, starts the activity that the
 * click asked for, and toggles the issue through a confirmation dialog. It then checks the request
 * log, the backend store and the sheet's adapter. The second test skips the admin step and expects
 * the debug control to be hidden.
 */
package at.apa.pdfwlclient.ui.debuginfoscreen

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.issues.adapter.IssueItemAdapter
import at.apa.pdfwlclient.ui.main.UserSession
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.AppHost
import testing.HostRunner

/** The debug info screen of an issue and the admin's active toggle, on a tablet. */
@RunWith(HostRunner::class)
@Config(qualifiers = "sw720dp-w720dp-h1024dp")
class DebugInfoScreenActivityTest {
    /**
     * A getter, so each read asks Robolectric for the current application instead of keeping one
     * from construction time.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun adminOpensTheDebugInfoOfAnIssueAndTogglesItsActiveState() {
        AppHost.device()
        UserSession.firstStart()
        // single() fails the test unless exactly one device is stored, so the device registered by
        // the first start is the one made admin.
        AppHost.backend.setAdminDevice(AppHost.backend.store.devices.values.single().id)
        // The admin flag is set between two starts, so the second start is the one that meets an
        // admin device.
        UserSession.nextStart()

        // on an admin device the issue's tile in its sheet carries the debug info
        val (again, sheet2) = UserSession.issueSheet("1001")
        val list = sheet2.dialog!!.findViewById<RecyclerView>(R.id.recyclerview)
        // The holder at position 0 exists only after the list has laid out, so the test waits
        // before reading it.
        AppHost.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val tile = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue("Id: 1001" in AppHost.texts(tile))
        tile.findViewById<View>(R.id.issue_debuginfo).performClick()
        // nextIntent picks the intent aimed at the debug activity; the !! fails the test if the
        // click started none.
        val screen = AppHost.start(UserSession.nextIntent(again) { it.component?.className == DebugInfoScreenActivity::class.java.name }!!).get() as DebugInfoScreenActivity
        // The main content turns visible once the screen has its data, so the reads below wait for
        // it.
        AppHost.waitFor { screen.findViewById<View>(R.id.main_content).visibility == View.VISIBLE }

        val texts = AppHost.texts(screen.window.decorView)
        assertTrue(texts.toString(), app.getString(R.string.debug_screen_mainissuedetails) in texts)
        // the sheet's issue (the backend's answer; the push's sheet does not mark a stored issue readable)
        assertEquals("1001", screen.findViewById<TextView>(R.id.issueId).text.toString())

        // the admin sets the issue inactive: the backend toggles it and the tiles follow
        val toggle = screen.findViewById<TextView>(R.id.issueAdminActive)
        assertEquals(app.getString(R.string.debug_screen_label_setinactive), toggle.text.toString())
        toggle.performClick()
        // button1 is the dialog's positive button; the toggle is confirmed here, not by the first
        // click.
        UserSession.shownDialog()!!.findViewById<View>(android.R.id.button1).performClick()
        AppHost.waitFor { toggle.text.toString() == app.getString(R.string.debug_screen_label_setactive) }
        assertEquals(app.getString(R.string.debug_screen_label_setactive), toggle.text.toString())
        // Three separate effects are checked: the toggle request was sent, the stored issue
        // changed, and the already open list's first issue follows.
        assertTrue(AppHost.backend.requests("POST", "/device/rest/api/issue/1001/toggleActiveStatus").isNotEmpty())
        assertFalse(AppHost.backend.store.issues["1001"]!!.active)
        assertFalse((list.adapter as IssueItemAdapter).getIssue(0).isActive)
    }

    @Test
    fun aNonAdminDeviceSeesNoDebugInfoOnTheTiles() {
        AppHost.device()
        UserSession.firstStart()
        val (_, sheet) = UserSession.issueSheet("1001")
        val list = sheet.dialog!!.findViewById<RecyclerView>(R.id.recyclerview)
        AppHost.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        assertFalse(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.issue_debuginfo).isShown)
    }
}
