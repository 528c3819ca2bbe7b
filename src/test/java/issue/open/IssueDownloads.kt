package issue.open

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.issues.adapter.IssueItemAdapter
import app.issues.adapter.IssueItemViewHolder
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import org.robolectric.Shadows.shadowOf
import testing.AppHost

/**
 * Issues as a user gets them: the app started from the launcher (onboarding played through), a
 * dashboard tile tapped, the download run by the app's own engine against the backend stand-in.
 * For other tests that need a downloaded issue: `val main = IssueDownloads.download("1001")`.
 */
object IssueDownloads {

    /** A first start up to the dashboard; returns the MainActivity. */
    fun startApp(): MainActivity {
        AppHost.device()
        freshStorage()
        val splash = AppHost.launch().get()
        val onboarding = AppHost.follow(splash)!!.get()
        val main = AppHost.userStep(onboarding)!!.get() as MainActivity
        check(AppHost.waitFor { tile(main, "1003") != null }) { "dashboard shows no issues" }
        current = main.dataManager.getIssueModelDatabaseHelper()
        return main
    }

    /**
     * Storage as on a fresh device (call after AppHost.device()): free space (the app checks it before a
     * download; Robolectric's StatFs reports none) and no issues (the app's database is one per process and
     * outlives the previous test).
     */
    fun freshStorage() {
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 4_000_000, 3_000_000, 3_000_000)
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        onIo { at.apa.pdfwlclient.data.local.room.MpsRoomDb.getInstance(app).clearAllTables() }
    }

    /** The host's record that this device bought [issueId] (the stand-in then authorizes it). */
    fun purchased(issueId: String) {
        AppHost.backend.store.devices.values.forEach { it.purchasedIssues.add(issueId) }
    }

    /**
     * Starts the app, taps the issue's tile and waits until the app's engine has downloaded it
     * completely (the reader the app opens is left unstarted). Paid issues count as bought.
     */
    fun download(issueId: String): MainActivity {
        val main = startApp()
        purchased(issueId)
        tap(main, issueId)
        check(AppHost.waitFor(60_000) { isDownloaded(issueId) }) { "issue $issueId not downloaded" }
        AppHost.waitFor(1_000) { false }
        return main
    }

    /**
     * Runs the main looper one task at a time until [done] holds: the engine moves to its next zip on the main
     * thread, and a local backend answers so fast that a whole issue would come in during one idle of the looper.
     */
    fun stepMain(timeoutMs: Long, done: () -> Boolean): Boolean {
        val looper = shadowOf(android.os.Looper.getMainLooper())
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            if (!looper.isIdle) looper.runOneTask() else { Thread.sleep(2); android.os.SystemClock.sleep(2) }
        }
        return false
    }

    /** The app's issue database marks [issueId] fully downloaded (read off the main thread, as Room wants). */
    fun isDownloaded(issueId: String): Boolean = onIo { db().isFullyDownloaded(issueId) }

    /** The app's issue database (the one its screens read). */
    fun db(): at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper {
        return current ?: error("app not started")
    }

    internal var current: at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper? = null

    fun <T> onIo(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().let { e ->
        try { e.submit(java.util.concurrent.Callable { block() }).get() } finally { e.shutdown() }
    }

    /** Taps the tile of [issueId] on the screen shown, else on the Shelf tab (its rows list every issue). */
    fun tap(activity: Activity, issueId: String) { show(activity, issueId).performClick() }

    /** Brings the tile of [issueId] on screen as [tap] does, without tapping it. */
    fun show(activity: Activity, issueId: String): View {
        var target: View? = tile(activity, issueId)
        if (target == null) activity.findViewById<View>(R.id.action_multishelf)?.performClick()
        check(AppHost.waitFor { target = tile(activity, issueId); target != null }) {
            "no tile for issue $issueId: shelf=${activity.findViewById<View>(R.id.action_multishelf)} " + AppHost.texts(activity.window.decorView) +
                lists(activity.window.decorView).map { (it.adapter as? IssueItemAdapter)?.let { a -> (0 until a.itemCount).map { i -> a.getIssue(i).issueId } } }
        }
        return target!!
    }

    /** The issue model behind the tile of [issueId] (progress and paused state as the adapter keeps them). */
    fun issueOnScreen(activity: Activity, issueId: String): at.apa.pdfwlclient.data.model.api.IssueResponse? =
        issueIn(activity.window.decorView, issueId)

    fun issueIn(root: View, issueId: String): at.apa.pdfwlclient.data.model.api.IssueResponse? =
        lists(root).mapNotNull { it.adapter as? IssueItemAdapter }
            .firstNotNullOfOrNull { a -> a.indexOfIssue(issueId).takeIf { it >= 0 }?.let { a.getIssue(it) } }

    /** The pause/resume button of the tile of [issueId]. */
    fun pauseButton(activity: Activity, issueId: String): View? =
        tile(activity, issueId)?.let { container ->
            lists(activity.window.decorView).firstNotNullOfOrNull { list ->
                (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
                    .filterIsInstance<IssueItemViewHolder>().firstOrNull { it.binding.issueContainer === container }
            }?.binding?.pauseResumeButton
        }

    private var scrollStep = 0

    /** The tile view of [issueId] in any issue list on screen, scrolled into view; null if none lists it. */
    fun tile(activity: Activity, issueId: String): View? = tileIn(activity.window.decorView, issueId)

    /** As [tile], within the views under [root] (e.g. one fragment's view). */
    fun tileIn(root: View, issueId: String): View? {
        for (list in lists(root)) {
            val adapter = list.adapter as? IssueItemAdapter ?: continue
            val index = adapter.indexOfIssue(issueId)
            if (index < 0) continue
            list.scrollToPosition(index)
            (list.parent as? View)?.let { scrollIntoView(list) }
            val holder = list.findViewHolderForAdapterPosition(index) as? IssueItemViewHolder ?: continue
            return holder.binding.issueContainer
        }
        // lists further down the dashboard are laid out once scrolled to
        scrollStep++
        lists(root).filter { it.adapter !is IssueItemAdapter }.forEach { outer ->
            val count = outer.adapter?.itemCount ?: 0
            if (count > 0) outer.scrollToPosition(scrollStep % count)
        }
        return null
    }

    private fun scrollIntoView(view: View) {
        var parent = view.parent
        while (parent is View) {
            if (parent is RecyclerView) (parent as RecyclerView).findContainingItemView(view)?.let {
                (parent as RecyclerView).scrollToPosition((parent as RecyclerView).getChildAdapterPosition(it))
            }
            parent = parent.parent
        }
    }

    private fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view) + (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The next activity [from] started (not started here), or null when none came in time. */
    fun startedIntent(from: Activity, timeoutMs: Long = 30_000): Intent? {
        var next: Intent? = null
        AppHost.waitFor(timeoutMs) { next = shadowOf(from).nextStartedActivity; next != null }
        return next
    }
}
