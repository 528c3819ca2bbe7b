package at.apa.pdfwlclient.ui.main

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.navigation.NavigationView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.AppHost

/** A user's steps through the app as joined, shared by the tests of push, settings, links and stats. */
internal object UserSession {

    /** First start from the launcher: splash, onboarding played through, then the dashboard. */
    fun firstStart(): Activity {
        drain()
        val splash = AppHost.launch().get()
        val onboarding = AppHost.follow(splash)!!.get()
        val main = AppHost.userStep(onboarding)!!.get()
        AppHost.waitFor { "Aktuelle Ausgaben" in AppHost.texts(main.window.decorView) }
        return main
    }

    /** A later start from the launcher: splash, then the screen it opens. */
    fun nextStart(): Activity {
        drain()
        return AppHost.follow(AppHost.launch().get())!!.get()
    }

    /**
     * The device's network reaches the internet (call after AppHost.device()): Robolectric's network is not
     * validated, and WorkManager's CONNECTED constraint (API 26+) waits for a validated network.
     */
    fun validatedNetwork(transport: Int = NetworkCapabilities.TRANSPORT_WIFI) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /**
     * WorkManager as on a fresh install. Robolectric keeps one process, and WorkManager's process-wide instance
     * stays bound to the application (and backend stand-in) of the test that created it: its workers would run
     * there. Call first in a test of a class marked @LazyApplication(ON), before anything touches the
     * application; the manifest's initializer (androidx.startup, which runs each initializer once per process)
     * then binds a new instance to this test's application.
     */
    fun freshWorkManager() {
        fun clear(type: String, vararg fields: String) = fields.forEach {
            Class.forName(type).getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        clear("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", "sDefaultInstance")
        clear("androidx.startup.AppInitializer", "sInstance")
    }

    /** Forgets the activities started so far (a splash may navigate twice, a start may open the regions). */
    fun drain() {
        val shadow = shadowOf(RuntimeEnvironment.getApplication())
        while (shadow.nextStartedActivity != null) Unit
    }

    /** The messaging host delivers [action] to the service the manifest names for its messages. */
    fun deliver(action: String, vararg extras: Pair<String, String>) {
        val app = RuntimeEnvironment.getApplication()
        val resolve = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val service = app.packageManager.queryIntentServices(resolve, 0).single().serviceInfo
        val intent = Intent(action).setClassName(service.packageName, service.name)
        extras.forEach { intent.putExtra(it.first, it.second) }
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(service.name) as Class<Service>, intent).create().startCommand(0, 1)
        AppHost.waitFor(500) { false }
    }

    /** A data message from the messaging host. */
    fun push(vararg data: Pair<String, String>) = deliver("com.google.firebase.MESSAGING_EVENT", "from" to "sender", *data)

    fun notification(text: String): Notification? =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
            .lastOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text }

    /** The user taps the notification: its intent starts the splash, which opens the main screen. */
    fun tap(notification: Notification): Activity {
        drain()
        return AppHost.follow(AppHost.start(shadowOf(notification.contentIntent).savedIntent).get())!!.get()
    }

    /** An issue push tapped: the issue's sheet on the main screen. */
    fun issueSheet(issueId: String): Pair<Activity, IssueBottomSheetFragment> {
        push("notifType" to "issueType", "iId" to issueId, "message" to "Ausgabe $issueId")
        val main = tap(notification("Ausgabe $issueId")!!)
        AppHost.waitFor { fragments(main).any { it is IssueBottomSheetFragment && it.dialog?.isShowing == true } }
        return main to fragments(main).filterIsInstance<IssueBottomSheetFragment>().single()
    }

    /** The user opens the drawer and picks [itemId]; the app acts once the drawer has closed. */
    fun drawer(main: Activity, itemId: Int) {
        drain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        AppHost.waitFor(500) { false }
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        // the drawer slides closed (its animation's end, without frames to draw)
        drawer.closeDrawer(GravityCompat.START, false)
        AppHost.waitFor(500) { false }
    }

    /** The activity [from] started next, without starting it. */
    fun nextIntent(from: Activity, timeoutMs: Long = 10_000, match: (Intent) -> Boolean = { true }): Intent? {
        var found: Intent? = null
        AppHost.waitFor(timeoutMs) {
            var next = shadowOf(from).nextStartedActivity
            while (next != null && !match(next)) next = shadowOf(from).nextStartedActivity
            found = next
            found != null
        }
        return found
    }

    /** Whether [from] has started an activity not yet looked at. */
    fun started(from: Activity) = shadowOf(from).peekNextStartedActivity() != null

    fun shownDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    fun dialogTexts(): List<String> = shownDialog()?.window?.decorView?.let { AppHost.texts(it) } ?: emptyList()

    /** Every fragment of [activity], nested ones included. */
    fun fragments(activity: Activity): List<Fragment> {
        fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all((activity as FragmentActivity).supportFragmentManager.fragments)
    }

    fun find(view: View, match: (View) -> Boolean): List<View> = when {
        match(view) -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), match) }
        else -> emptyList()
    }
}
