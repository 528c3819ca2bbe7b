package at.apa.pdfwlclient.data.workmanager

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.fragment.app.Fragment
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet.UserGuidanceBottomSheetFragment
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.personal.zalnolor.ZalnoLorFragment
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import issue.open.IssueDownloads
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import testing.AppHost
import testing.HostRunner

/** Issues deleted by the user (My issues) or automatically (keep the newest N) leave database and disk. */
@RunWith(HostRunner::class)
class DeleteIssuesTest {

    private fun issueDir(id: String) = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Download/issues/$id")

    private fun fragments(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }

    /**
     * What WorkManager hands a worker it runs. (WorkManager itself is set up once per test process, with the
     * first test's application, so a worker it ran here would read that application's settings.)
     */
    private fun parameters(): WorkerParameters {
        val executor = Executors.newSingleThreadExecutor()
        return WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            Dispatchers.Default, WorkManagerTaskExecutor(executor), object : WorkerFactory() {
                override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? = null
            },
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") })
    }

    /** The action bar's button of menu item [id] (the edit mode's bar). */
    private fun menuItem(view: View, id: Int): View? = when (view) {
        is ActionMenuItemView -> view.takeIf { it.itemData.itemId == id }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { menuItem(view.getChildAt(it), id) }
        else -> null
    }

    @Test
    fun issuesSelectedInMyIssuesAreRemovedFromDatabaseAndDisk() {
        val main = IssueDownloads.download("1001")
        assertTrue(issueDir("1001").exists())
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_personal
        var myIssues: ZalnoLorFragment? = null
        assertTrue(AppHost.waitFor {
            myIssues = fragments(main.supportFragmentManager.fragments).filterIsInstance<ZalnoLorFragment>().firstOrNull()
            myIssues?.view?.let { IssueDownloads.tileIn(it, "1001") } != null
        })
        // long press selects the issue (edit mode), the action bar's delete asks, OK deletes
        IssueDownloads.tileIn(myIssues!!.requireView(), "1001")!!.performLongClick()
        assertTrue(AppHost.waitFor { myIssues!!.isInSelectionMode() })
        menuItem(main.window.decorView, R.id.menu_edit_delete_issues)!!.performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppHost.texts(ask.window!!.decorView).toString(), main.getString(R.string.zalnolor_delete_isses) in AppHost.texts(ask.window!!.decorView))
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.waitFor(30_000) { !issueDir("1001").exists() })
        assertFalse(IssueDownloads.isDownloaded("1001"))
        assertTrue(AppHost.waitFor { IssueDownloads.issueIn(myIssues!!.requireView(), "1001") == null })
    }

    @Test
    fun automaticDeletionKeepsTheConfiguredNumberOfNewestIssues() {
        val main = IssueDownloads.startApp()
        val ids = listOf("1001", "1002", "2001")
        for (id in ids) {
            IssueDownloads.purchased(id)
            IssueDownloads.tap(main, id)
            assertTrue(id, AppHost.waitFor(60_000) { IssueDownloads.isDownloaded(id) })
            AppHost.waitFor(1_000) { false }
        }
        main.dataManager.preferencesHelper.setSettingsAutomaticDeletionNumber(2)
        // the host runs the app's automatic deletion worker (scheduled every 6 h while the setting is on)
        assertEquals(ListenableWorker.Result.success(), IssueDownloads.onIo { StartAutomaticDeletionWorker(main.applicationContext, parameters()).doWork() })
        assertTrue(AppHost.waitFor(30_000) { !issueDir("1001").exists() })
        assertEquals(listOf(false, true, true), ids.map { IssueDownloads.isDownloaded(it) })
        assertTrue(issueDir("1002").exists() && issueDir("2001").exists())
    }

    @Test
    fun whileAutomaticDeletionIsOffTheGuidanceComesOncePerGateOfDownloadedIssues() {
        val main = IssueDownloads.download("1001")
        val prefs = main.dataManager.preferencesHelper
        assertFalse(prefs.isSettingsAutomaticDeletionEnabled)
        fun guidance() = fragments(main.supportFragmentManager.fragments).filterIsInstance<UserGuidanceBottomSheetFragment>()
        // below the first gate (30 issues) nothing is shown
        assertTrue(guidance().isEmpty())
        // at a gate (here one set to 1) the guidance shows and the gate moves to the next multiple of 30
        prefs.setAutomaticdeletionLastGate(1)
        main.mainPresenter.checkAutomaticDeletion()
        assertTrue(AppHost.waitFor { guidance().isNotEmpty() })
        assertEquals(30L, prefs.getAutomaticdeletionLastGate(30))
    }
}
