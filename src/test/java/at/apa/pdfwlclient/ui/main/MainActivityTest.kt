/*
 * Checks the main screen's bottom tabs, navigation drawer and their targets as the branding
 * configuration and the login state shape them. MainScreens.main starts the screen, optionally
 * logging in, and other MainScreens helpers read the tab titles, the drawer item ids and the
 * drawer header text. Tests compare the guest and subscriber drawers and check that each drawer
 * item starts its activity. One test switches the dashboard off through AppConfig's private
 * properties and expects the main screen to fail to start.
 */
package at.apa.pdfwlclient.ui.main

import android.content.Intent
import app.config.AppConfig
import at.apa.pdfwlclient.ui.abocode.AboCodeActivity
import at.apa.pdfwlclient.ui.authentification.jalsano.JalsaNoActivity
import at.apa.pdfwlclient.ui.fenlatro.FenlaTroActivity
import at.apa.pdfwlclient.ui.main.multishelf.MultiShelfFragment
import at.apa.pdfwlclient.ui.regions.RegionsActivity
import at.apa.pdfwlclient.ui.search.SearchActivity
import at.apa.pdfwlclient.ui.settings.PreferenceActivity
import at.apa.pdfwlclient.whitelabel.R
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner

/** The main screen's tabs and drawer as the branding and the login state make them. */
@RunWith(HostRunner::class)
class MainActivityTest {

    @Test
    fun theMainScreenShowsTheBrandedTabsInOrderAndTheDrawerOfAGuest() {
        val main = MainScreens.main()
        // Turns a string resource id into its text, so the expected tabs compare as text with
        // MainScreens.tabs.
        val s = { id: Int -> main.getString(id) }
        // order from the integer resources: dashboard 1, shelf 2, news ticker 3, live content 4, personal 5
        assertEquals(listOf(R.string.bottombar_menu_dashboard, R.string.bottombar_menu_multishelf, R.string.bottombar_menu_newsticker,
            R.string.bottombar_menu_livecontent, R.string.bottombar_menu_personal).map(s), MainScreens.tabs(main))
        // The dashboard is the fragment shown first, under its tag.
        assertEquals("MAIN_DASHBOARD", main.currentFragmentTag)
        // The drawer fills in later, so the test waits for both an item and the header before
        // comparing.
        AppHost.waitFor { R.id.nav_abocode in MainScreens.drawerItems(main) && MainScreens.drawerHeader(main).isNotEmpty() }
        assertEquals(listOf(R.id.nav_search, R.id.nav_archive, R.id.nav_regions, R.id.nav_abocode, R.id.nav_showsubscriptions,
            R.id.nav_website, R.id.nav_settings, R.id.nav_feedback, R.id.nav_imprint, R.id.nav_login), MainScreens.drawerItems(main))
        // a new device has its free days (14, from the stand-in) in the header
        assertTrue(MainScreens.drawerHeader(main), MainScreens.drawerHeader(main).startsWith(s(R.string.navigation_drawer_freedays).substringBefore("%")))

        MainScreens.tab(main, R.id.action_multishelf)
        assertEquals("MAIN_MULTISHELF", main.currentFragmentTag)
        assertTrue(main.supportFragmentManager.findFragmentByTag("MAIN_MULTISHELF") is MultiShelfFragment)
    }

    @Test
    fun aSubscriberSeesHisNameAndTheSubscriberItemsUntilHeLogsOut() {
        val main = MainScreens.main(login = "abo1001" to "geheim")
        AppHost.waitFor { "Anna Abo" in MainScreens.drawerHeader(main) }
        // The header starts with the logged-in label, then the name on its own line.
        assertTrue(MainScreens.drawerHeader(main).startsWith(main.getString(R.string.navigation_drawer_logged_in_user) + "\nAnna Abo\n"))
        val items = MainScreens.drawerItems(main)
        assertTrue(items.containsAll(listOf(R.id.nav_logout, R.id.nav_abouser_website)))
        assertTrue(R.id.nav_login !in items)

        MainScreens.drawer(main, R.id.nav_logout)
        // After logout the drawer swaps back to the login item, and the name leaves the header.
        assertTrue(AppHost.waitFor { R.id.nav_login in MainScreens.drawerItems(main) })
        assertTrue(R.id.nav_logout !in MainScreens.drawerItems(main))
        assertTrue("Anna Abo" !in MainScreens.drawerHeader(main))
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val main = MainScreens.main()
        AppHost.waitFor { R.id.nav_abocode in MainScreens.drawerItems(main) }
        mapOf(R.id.nav_search to SearchActivity::class.java, R.id.nav_settings to PreferenceActivity::class.java,
            R.id.nav_regions to RegionsActivity::class.java, R.id.nav_abocode to AboCodeActivity::class.java,
            R.id.nav_showsubscriptions to JalsaNoActivity::class.java
        ).forEach { (item, screen) ->
            MainScreens.drawer(main, item)
            // The item's resource entry name is the failure message, so a wrong target names its
            // item.
            assertEquals(main.resources.getResourceEntryName(item), screen.name, MainScreens.nextIntent(main)?.component?.className)
        }
        // the archive item opens the category shelf of the row the setting names (tagblatt, id 11)
        MainScreens.drawer(main, R.id.nav_archive)
        val archive = MainScreens.nextIntent(main)!!
        assertEquals(FenlaTroActivity::class.java.name, archive.component?.className)
        // The default of 0 makes a missing extra fail the check.
        assertEquals(11, archive.getIntExtra("BUNDLE_FENLATRO_ROWCONFIGID", 0))
    }

    @Test
    fun aFirstTabTheBrandingSwitchesOffStopsTheMainScreen() {
        val main = MainScreens.main()
        // the branding switches the dashboard (position 1) off; no other tab is at position 1
        val properties = AppConfig::class.java.getDeclaredField("properties").apply { isAccessible = true }.get(main.assetsHelper) as Properties
        properties.setProperty("MAIN_NAV_SHOW_DASHBOARD", "false")
        // runCatching keeps the start's exception; with no exception, cause stays null and the
        // check below fails.
        val error = runCatching { AppHost.start(Intent(main, MainActivity::class.java)) }.exceptionOrNull()
        // The cause chain is walked, since the IllegalStateException may arrive wrapped by the
        // activity start.
        val cause = generateSequence(error) { it.cause }.firstOrNull { it is IllegalStateException }
        assertTrue(error.toString(), cause?.message.orEmpty().contains("kein Men\u00fcpunkt mit Position 1"))
    }
}
