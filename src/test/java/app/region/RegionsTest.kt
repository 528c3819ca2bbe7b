/*
 * Drives the region choice from the app's first start through the drawer and checks what it causes
 * on the backend: the device record's region, the PATCH body and a dashboard reload. AppHost holds
 * the backend and its request log, and Screens performs the taps. The steps run in order, because
 * each one waits on the state the previous one produced.
 */
package app.region

import at.apa.pdfwlclient.ui.regions.RegionsActivity
import at.apa.pdfwlclient.ui.splash.Screens
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** Choosing the region from the drawer: the list from the database, the device patched, the change stored and broadcast. */
@RunWith(HostRunner::class)
class RegionsTest {

    @Test
    fun choosingARegionPatchesTheDeviceAndTheDashboardReloadsWithIt() {
        AppHost.device()
        val backend = AppHost.backend
        val main = Screens.firstStart()
        // Requests from the first start are dropped here, so the PATCH and dashboard checks below
        // only see requests made after the region screen opens.
        backend.clearRequests()
        Screens.drawer(main, R.id.nav_regions)
        val regions = Screens.follow(main)!!
        assertTrue(regions is RegionsActivity)
        // The region list loads asynchronously, so the test waits for both names to appear before
        // it asserts or taps.
        AppHost.waitFor { AppHost.texts(regions.window.decorView).containsAll(listOf("Nord", "Süden")) }
        assertTrue(AppHost.texts(regions.window.decorView).containsAll(listOf("Nord", "Süden")))
        Screens.tap(regions.window.decorView, "Süden")
        // The predicate is never true, so this always waits the full 2 s, giving the first tap
        // time to take effect before "Süd" is tapped.
        AppHost.waitFor(2_000) { false }
        Screens.tap(regions.window.decorView, "Süd")
        // single() fails unless exactly one device is registered; the region is stored in the form
        // "SUED", not as the label shown.
        AppHost.waitFor { backend.store.devices.values.single().region == "SUED" }
        assertTrue(backend.requests("PATCH", "/device/rest/api/device").any { it.body.contains("\"region\":\"SUED\"") })
        AppHost.waitFor { backend.requests("POST", "/device/rest/api/issue/dashboard/findByCriteria").isNotEmpty() }
        assertTrue(backend.requests("POST", "/device/rest/api/issue/dashboard/findByCriteria").isNotEmpty())
        Screens.button(regions, "region_next").performClick()
        assertTrue(regions.isFinishing)
        AppHost.waitFor(3_000) { false }
    }
}
