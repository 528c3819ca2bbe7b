package app.network

import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.splash.Screens
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** Reachability: only a 204 from the ping counts as online. */
@RunWith(HostRunner::class)
class NetworkHelperTest {

    @Test
    fun pingAnsweredWith200StartsMainOfflineWithTheOfflineSheet() {
        AppHost.device()
        val backend = AppHost.backend
        Screens.firstStart()
        val url = System.getProperty("backend.url")
        // The ping address now reaches a web page answering 200, as a login portal in the network would.
        System.setProperty("backend.url", "$url/web/info.html?title=")
        try {
            AppHost.networkUp()
            AppHost.waitFor { backend.requests("GET", "/web/info.html").any { it.status == 200 } }
            Screens.leave()
            backend.clearRequests()

            val main = Screens.follow(Screens.launch())!!
            assertTrue(main is MainActivity)
            val title = main.getString(R.string.noconnection_offline_title)
            AppHost.waitFor { Screens.dialogs().any { title in Screens.texts(it) } }
            assertTrue(Screens.dialogs().any { title in Screens.texts(it) })
            // offline: the start made none of its init calls
            assertTrue(backend.requests("PATCH", "/device/rest/api/device").isEmpty())
            assertTrue(backend.requests("GET", "/device/rest/api/applicationSettings").isEmpty())
        } finally {
            System.setProperty("backend.url", url)
        }
    }
}
