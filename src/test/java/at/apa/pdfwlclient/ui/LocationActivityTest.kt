/*
 * Checks how the location permission shapes the URL of the main screen's weather widget. The fused
 * location client gets a fixed location, and both location permissions start denied. The test then
 * either grants them through AppHost.allowPermissions or answers the app's request with denials.
 * The URL the widget's WebView loaded last shows whether coordinates were appended.
 */
package at.apa.pdfwlclient.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.webkit.WebView
import at.apa.pdfwlclient.ui.main.UserSession
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.gms.location.FusedLocationProviderClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner

/** With the location permission granted, the last location goes into the location widgets' URLs. */
@RunWith(HostRunner::class)
class LocationActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Clears the test location after every test so that it cannot reach the next one.
     */
    @After
    fun noLocation() = FusedLocationProviderClient.setLocationForTest(null)

    private fun weatherUrl(main: Activity): String? {
        // The only WebView inside the weather widget's container; single() fails on none or
        // several.
        val web = UserSession.find(main.findViewById(R.id.widget_webview_wetter)) { it is WebView }.single() as WebView
        return shadowOf(web).lastLoadedUrl
    }

    @Test
    fun grantedLocationIsAppendedToTheWeatherWidgetsUrl() {
        AppHost.device()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        FusedLocationProviderClient.setLocationForTest(Location("fused").apply { latitude = 48.21; longitude = 16.37 })
        val main = UserSession.firstStart()
        // On the first start the app asks for fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        // Waits until the widget has loaded something, so the next check sees a URL without
        // coordinates rather than no URL at all.
        AppHost.waitFor(2_000) { weatherUrl(main) != null }
        assertFalse(weatherUrl(main)!!.contains("latitude="))

        AppHost.allowPermissions(main)

        assertTrue(AppHost.waitFor { weatherUrl(main)?.contains("latitude=") == true })
        // Latitude then longitude are appended at the very end with the values set above, giving
        // "&latitude=48.21&longitude=16.37".
        assertTrue(weatherUrl(main)!!, weatherUrl(main)!!.endsWith("&latitude=48.21&longitude=16.37"))
    }

    @Test
    fun deniedPermissionLeavesTheUrlsAloneAndIsNotAskedAgain() {
        AppHost.device()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        FusedLocationProviderClient.setLocationForTest(Location("fused").apply { latitude = 48.21; longitude = 16.37 })
        val main = UserSession.firstStart()
        val request = shadowOf(main).lastRequestedPermission
        // Answers the app's last request with PERMISSION_DENIED for each permission it asked for.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // A predicate that is always false just lets one second pass for the app to react.
        AppHost.waitFor(1_000) { false }
        assertTrue(app.getString(R.string.permissions_denied_location) in AppHost.texts(main.window.decorView))
        assertFalse(weatherUrl(main)!!.contains("latitude="))

        // On the next start the app does not ask for the permission again.
        val again = UserSession.nextStart()
        assertNull(shadowOf(again).lastRequestedPermission)
    }
}
