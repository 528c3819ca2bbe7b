package at.apa.pdfwlclient.ui.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.widget.EditText
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppHost

/** The user's way to the main screen (launcher or a link, onboarding, optional login) and the shell's parts. */
object MainScreens {

    /** From the launcher (or [link], opened from outside) through onboarding to the main screen; logs in with [login] on its page. */
    fun main(login: Pair<String, String>? = null, link: String? = null): MainActivity {
        AppHost.device()
        val app = RuntimeEnvironment.getApplication()
        val splash = if (link == null) AppHost.launch().get() else {
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
            val info = app.packageManager.queryIntentActivities(view, 0).single().activityInfo
            AppHost.start(view.setClassName(info.packageName, info.name)).get().also { AppHost.networkUp() }
        }
        val onboarding = AppHost.follow(splash)!!.get()
        var typed = false
        val main = AppHost.userStep(onboarding) { page ->
            val user = page.findViewById<EditText>(R.id.onbarding_username)
            if (login != null && !typed && user != null && user.isShown) {
                typed = true
                user.setText(login.first)
                page.findViewById<EditText>(R.id.onbarding_password).setText(login.second)
                page.findViewById<View>(R.id.onboarding_next).performClick()
            }
        }!!.get() as MainActivity
        AppHost.waitFor { main.supportFragmentManager.fragments.isNotEmpty() }
        return main
    }

    fun tabs(main: MainActivity): List<String> {
        val menu = main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    fun tab(main: MainActivity, id: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        AppHost.waitFor(2_000) { false }
    }

    fun drawerItems(main: MainActivity): List<Int> {
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }
    }

    fun drawerHeader(main: MainActivity): String =
        AppHost.texts(main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)).joinToString("\n")

    /** The user opens the drawer and taps [itemId]; the drawer runs the item once it has closed. */
    fun drawer(main: MainActivity, itemId: Int) {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        AppHost.waitFor(500) { false }
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        // Robolectric draws no frames: the closing slide ends at once
        drawer.closeDrawer(GravityCompat.START, false)
        AppHost.waitFor(500) { false }
    }

    /** The activity [from] starts next (not started), or null. */
    fun nextIntent(from: Activity, timeoutMs: Long = 10_000): Intent? {
        var next: Intent? = null
        AppHost.waitFor(timeoutMs) { next = shadowOf(from).nextStartedActivity; next != null }
        return next
    }

    fun screen(activity: Activity): List<String> = AppHost.texts(activity.window.decorView)

    /** A second link opened from outside while the app is set up: the launcher activity gets it and starts the main screen. */
    fun open(link: String): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(view, 0).single().activityInfo
        val splash = AppHost.start(view.setClassName(info.packageName, info.name)).get()
        val main = AppHost.follow(splash)!!.get() as MainActivity
        AppHost.waitFor { main.supportFragmentManager.fragments.isNotEmpty() }
        return main
    }

    fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }

    /** The user taps the shown [text]: the nearest view around it that reacts to taps. */
    fun tap(root: View, text: String) {
        var view: View? = views(root, TextView::class.java).first { it.isShown && it.text.toString() == text }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    /** The user pulls [layout] down: it tells its refresh listener. */
    fun pull(layout: SwipeRefreshLayout) {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
