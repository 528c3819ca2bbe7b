package app.datamanager

import android.content.Intent
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.splash.Screens
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner

/** Maintenance (emergency status): no backend calls while it is on, its sheet, normal again after the poll. */
@RunWith(HostRunner::class)
class MaintenanceManagerTest {

    @Test
    fun maintenanceStopsBackendCallsShowsItsSheetAndEndsWithThePoll() {
        AppHost.device()
        val backend = AppHost.backend
        Screens.firstStart()
        Screens.leave()
        backend.setMaintenance(true)
        backend.clearRequests()

        val main = Screens.follow(Screens.launch())!!
        assertTrue(main is MainActivity)
        val header = main.getString(R.string.userguidance_maintenance_header)
        AppHost.waitFor { Screens.dialogs().any { header in Screens.texts(it) } }
        val sheet = Screens.dialogs().single { header in Screens.texts(it) }
        assertEquals(1, backend.requests("POST", "/mes/status").size)
        val api = backend.requests().filter { it.path.startsWith("/device/rest/api/") && !it.path.endsWith("/ping") }
        assertTrue(api.toString(), api.isEmpty())

        // the sheet's button opens the maintenance page the status service named
        Screens.tap(sheet.window!!.decorView, main.getString(R.string.yes))
        val page = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(backend.baseUrl + "/web/maintenance.html", page.dataString)

        // maintenance ends: the next poll (every 30 s) finds it off and the dashboard loads again
        backend.setMaintenance(false)
        AppHost.waitFor(60_000) { backend.requests("POST", "/device/rest/api/issue/dashboard/findByCriteria").isNotEmpty() }
        assertTrue(backend.requests("POST", "/mes/status").size >= 2)
        assertTrue(backend.requests("POST", "/device/rest/api/issue/dashboard/findByCriteria").isNotEmpty())
    }
}
