package testing

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.graphics.Rect
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.chip.Chip
import backend.BackendServer
import java.time.Duration
import backend.TestBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import timber.log.Timber
import org.robolectric.shadows.ShadowWebView

/**
 * The host's part of a run: the backend stand-in, a device with mounted storage and a WebView,
 * the launcher intent from the manifest and the activities the app starts.
 */
object AppHost {
    val backend: BackendServer get() = TestBackend.server!!

    private val opened = mutableListOf<ActivityController<Activity>>()

    /**
     * Prepares the device before the app's first screen. Robolectric keeps one process for the tests
     * of a class, so the screens a previous test left open are closed first, as when a user leaves
     * the app.
     */
    fun device() {
        leave()
        steps = 0
        if (System.getProperty("app.log") != null) {
            ShadowLog.stream = System.out
            Timber.plant(Timber.DebugTree())
        }
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robo" + System.nanoTime().toString(16))
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview"; versionName = "120" })
        // a device has free storage (Robolectric's StatFs reports none)
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 4_000_000, 3_000_000, 3_000_000)
        // the device's network is validated, as a working one is (WorkManager's CONNECTED constraint asks for it)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The user allowed the location on an earlier start (LocationActivityTest takes it back).
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** The user leaves the app: its screens are closed (the app goes to the background), the process lives on. */
    fun leave() {
        opened.forEach { runCatching { it.pause() }; close(it) }
        opened.clear()
    }

    private fun close(screen: ActivityController<Activity>) { runCatching { screen.stop() }; runCatching { screen.destroy() } }

    /** Starts the activity the manifest's MAIN/LAUNCHER intent resolves to. */
    fun launch(): ActivityController<Activity> {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        return start(main.setClassName(info.packageName, info.name)).also { networkUp() }
    }

    /** The device's network comes up: every registered callback hears of the active network. */
    fun networkUp() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
    }

    /** Starts the screen; as on a device, the screens that have finished themselves are paused before it shows, then stopped and destroyed. */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): ActivityController<Activity> {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val finished = opened.filter { it.get().isFinishing }.onEach { runCatching { it.pause() } }
        opened -= finished
        return Robolectric.buildActivity(type, intent).setup().also { opened += it; finished.forEach(::close) }
    }

    /** Runs the main looper while background work ends, until [done] holds or the time is up. */
    fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** The next activity [from] started, started in turn; null when it started none in time. */
    fun follow(from: Activity, timeoutMs: Long = 30_000): ActivityController<Activity>? {
        var next: Intent? = null
        waitFor(timeoutMs) { allowPermissions(from); next = shadowOf(from).nextStartedActivity; next != null }
        return next?.takeIf { it.component != null }?.let { start(it) }
    }

    private val answered = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Any, Boolean>())

    /** The user allows what the activity asked for in a permission dialog. */
    fun allowPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (!answered.add(request)) return
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    private var steps = 0

    /** The user's step on a screen that waits for one: a choice where none is made, then "next" (or "later" when "next" stays). */
    fun userStep(activity: Activity, show: (Activity) -> Unit = {}): ActivityController<Activity>? {
        val root = activity.window.decorView
        fun button(name: String) = root.findViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName))?.takeIf { it.isShown }
        val next = button("onboarding_next") ?: return null
        // the user sees and taps only the pager's current page (ViewPager2 keeps its neighbours laid out)
        val choices = find(currentPage(root) ?: root)
        if (choices.none { it.isSelected || it.isChecked }) choices.firstOrNull()?.performClick()
        waitFor(1_000) { false }
        // A form (the login page) is skipped with "later"; every other page goes on with "next".
        if (forms(root).any { it.getGlobalVisibleRect(Rect()) }) button("onboarding_later")?.performClick() else next.performClick()
        show(activity)
        return follow(activity, 5_000) ?: if (++steps < 20) userStep(activity, show) else null
    }

    /** The page a ViewPager2 in [view] shows (the user sees and taps only that one), or null. */
    fun currentPage(view: View): View? = when (view) {
        is androidx.viewpager2.widget.ViewPager2 ->
            (view.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).layoutManager?.findViewByPosition(view.currentItem)
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { currentPage(view.getChildAt(it)) }
        else -> null
    }

    private fun forms(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { forms(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(view: View): List<Chip> = when (view) {
        is Chip -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
