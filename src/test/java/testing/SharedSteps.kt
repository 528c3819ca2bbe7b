package testing

import android.app.Activity
import android.content.Intent
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import androidx.media3.session.MediaSessionService
import at.apa.pdfwlclient.audio.podcast.PlaybackService
import at.apa.pdfwlclient.audio.tts.TTSAudioService
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

/** The user's steps several tests share (search, audio, news ticker, premium gate, live content). */
object SharedSteps {

    /** From the launcher to the dashboard; with [user] (name to password) the user signs in on the onboarding's login page. */
    fun toMain(user: Pair<String, String>? = null): MainActivity {
        if (user != null) return at.apa.pdfwlclient.ui.main.MainScreens.main(login = user)
        AppHost.device()
        val splash = AppHost.launch().get()
        val onboarding = AppHost.follow(splash)!!.get()
        val main = AppHost.userStep(onboarding)!!.get() as MainActivity
        check(AppHost.waitFor { "Aktuelle Ausgaben" in AppHost.texts(main.window.decorView) }) { "no dashboard" }
        return main
    }

    /**
     * Like a device, the host binds the app's audio services when the app asks: the podcasts'
     * MediaSessionService and the read-aloud service; returns the playback service.
     */
    fun audioServices(): PlaybackService {
        val app = RuntimeEnvironment.getApplication()
        val playback = Robolectric.buildService(PlaybackService::class.java).create().get()
        val session = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app.packageName, PlaybackService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(session, session.component, playback.onBind(session))
        val tts = Robolectric.buildService(TTSAudioService::class.java).create().get()
        val speech = Intent(app, TTSAudioService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(speech, speech.component, tts.onBind(speech))
        return playback
    }

    /** The user taps a tab of the bottom bar. */
    fun tab(main: MainActivity, itemId: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = itemId
        AppHost.waitFor(500) { false }
    }

    inline fun <reified T : View> all(view: View): List<T> = tree(view).filterIsInstance<T>()

    fun tree(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { tree(view.getChildAt(it)) } else emptyList()

    /** The shown text view with [text] (the whole text, else a part of it). */
    fun text(root: View, text: String): TextView? = all<TextView>(root).filter { it.isShown }.let { views ->
        views.firstOrNull { it.text?.toString() == text } ?: views.firstOrNull { it.text?.contains(text) == true }
    }

    /** The user opens the side menu and picks [itemId]; the host draws the drawer's frames until it has closed again. */
    fun drawerItem(main: MainActivity, itemId: Int) {
        val drawer = all<DrawerLayout>(main.window.decorView).first()
        fun frames() = repeat(40) { drawer.computeScroll(); AppHost.waitFor(20) { false } }
        drawer.openDrawer(GravityCompat.START)
        frames()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        frames()
    }

    /** The activity [from] started next, waited for (null when it started none in time). */
    fun started(from: Activity, timeoutMs: Long = 10_000): Intent? {
        var next: Intent? = null
        AppHost.waitFor(timeoutMs) { next = shadowOf(from).nextStartedActivity; next != null }
        return next
    }

    /** The user taps the entry that shows [text]: the nearest clickable view around it. */
    fun tap(root: View, text: String) {
        var v: View? = text(root, text) ?: error("'$text' not shown in ${AppHost.texts(root)}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        checkNotNull(v) { "nothing to tap around '$text'" }.performClick()
    }
}
