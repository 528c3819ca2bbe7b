package at.apa.pdfwlclient.ui.authentification

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.chip.Chip
import com.google.android.material.navigation.NavigationView
import org.robolectric.Shadows.shadowOf
import testing.AppHost

/** A user's steps around login, vouchers and purchases, shared by the account and purchase tests. */
object AuthSteps {

    /** First start from the launcher up to the onboarding. */
    fun onboarding(): Activity {
        AppHost.device()
        return AppHost.follow(AppHost.launch().get())!!.get()
    }

    /** First start from the launcher, played through the onboarding up to its login page. */
    fun loginPage(): Activity {
        val onboarding = onboarding()
        val root = onboarding.window.decorView
        repeat(20) {
            if (all<EditText>(root).any { it.getGlobalVisibleRect(Rect()) }) {
                // a permission dialog the onboarding asked for (answered already) is no started screen
                while (shadowOf(onboarding).nextStartedActivity != null) Unit
                return onboarding
            }
            val chips = all<Chip>(AppHost.currentPage(root) ?: root)
            if (chips.none { it.isChecked }) chips.firstOrNull()?.performClick()
            AppHost.waitFor(1_000) { false }
            onboarding.findViewById<View>(R.id.onboarding_next).performClick()
            AppHost.waitFor(1_000) { false }
        }
        error("the onboarding shows no login page")
    }

    /** The user types [user] and [password] on the onboarding's login page and taps its button. */
    fun typeLogin(page: Activity, user: String, password: String) {
        page.findViewById<EditText>(R.id.onbarding_username).setText(user)
        page.findViewById<EditText>(R.id.onbarding_password).setText(password)
        page.findViewById<View>(R.id.onboarding_next).performClick()
    }

    /** First start to the main screen; logs in with [login] on the onboarding's login page, else skips it. */
    fun main(login: Pair<String, String>? = null): MainActivity {
        val main = if (login == null) AppHost.userStep(onboarding())!!.get() as MainActivity else {
            val page = loginPage()
            typeLogin(page, login.first, login.second)
            AppHost.follow(page)!!.get() as MainActivity
        }
        AppHost.waitFor { "Aktuelle Ausgaben" in AppHost.texts(main.window.decorView) }
        return main
    }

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

    fun header(main: MainActivity): String =
        AppHost.texts(main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)).joinToString("\n")

    fun menuShows(main: MainActivity, itemId: Int): Boolean =
        main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(itemId)?.isVisible == true

    /** The text of the snackbar [activity] shows, once one shows (null if none in time). */
    fun snackbar(activity: Activity, timeoutMs: Long = 15_000): String? {
        var text: String? = null
        AppHost.waitFor(timeoutMs) {
            text = all<TextView>(activity.window.decorView)
                .lastOrNull { it.id == com.google.android.material.R.id.snackbar_text && it.isShown }?.text?.toString()
            text != null
        }
        return text
    }

    /** The next screen [from] asked for (not started), or null. */
    fun nextIntent(from: Activity, timeoutMs: Long = 15_000): Intent? {
        var next: Intent? = null
        AppHost.waitFor(timeoutMs) { next = shadowOf(from).nextStartedActivity; next != null }
        return next
    }

    /** Waits until [activity] has finished and gives its result code. */
    fun finished(activity: Activity, timeoutMs: Long = 15_000): Int? =
        if (AppHost.waitFor(timeoutMs) { activity.isFinishing }) shadowOf(activity).resultCode else null

    /** The host hands a finished screen's result to the screen that started it for a result. */
    fun deliverResult(caller: Activity, finished: Activity) {
        shadowOf(caller).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        AppHost.waitFor(1_000) { false }
    }

    inline fun <reified T : View> all(view: View): List<T> = views(view).filterIsInstance<T>()

    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
