/*
 * Deletes stored issues beyond a count limit taken from the preferences, as periodic work run by
 * WorkManager. doWork injects both fields, counts the issues, asks the issue database helper for
 * as many ids as exceed the limit, drops the currently open issue from that list and passes the
 * rest to triggerIssueDelete. It blocks on the Rx chain because a plain Worker returns its result
 * synchronously, and returns success once this finishes, whether or not any issue was selected.
 */
package at.apa.pdfwlclient.data.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.Worker
import androidx.work.WorkerParameters
import at.apa.pdfwlclient.APAWlApp
import app.config.PreferencesHelper
import app.datamanager.DataManager
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

class StartAutomaticDeletionWorker(appContext: Context, workerParameters: WorkerParameters) : Worker(appContext, workerParameters) {

    @Inject
    lateinit var dataManager: DataManager // injected via dagger in doWork()

    /**
     * Also set only by the inject call in doWork.
     */
    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    override fun doWork(): Result {
        Timber.v("AutomaticDeletion -> doWork()")
        APAWlApp.getInstance(applicationContext).appComponent.inject(this@StartAutomaticDeletionWorker)

        // blockingGet runs the count and id queries to completion on the worker's thread, and an
        // error in either is rethrown here.
        val issueList = dataManager.issueModelDatabaseHelper.getIssueCount().flatMap { countAll ->
            // number of stored issues above the configured limit
            val issueNumber = (countAll - preferencesHelper.settingsAutomaticDeletionNumber).toInt()
            // E.g. 25 stored with a limit of 20 asks for 5 ids; 20 or fewer gives an empty list
            // without querying any ids.
            if (issueNumber > 0) {
                dataManager.issueModelDatabaseHelper.getIssueIdsToDelete(issueNumber)
            } else {
                Single.just(emptyList<String>())
            }
        }.blockingGet()

        // check currently open issue
        issueList.toMutableList().run {
            val currentlyOpenIssueId = preferencesHelper.currentlyOpenIssueId
            // An empty id means no issue is open; otherwise that id is removed so the open issue
            // stays, and the list can end up one shorter than the surplus.
            if(currentlyOpenIssueId.isNotEmpty()) {
                Timber.v("AutomaticDeletion -> Issue with id $currentlyOpenIssueId is currently opened. Removing from issue list for auto deletion")
                remove(preferencesHelper.currentlyOpenIssueId)
            }
            Timber.v("AutomaticDeletion -> Trying to auto delete the following issues: $this")
            // Skipped when nothing exceeds the limit or only the open issue did.
            if (this.isNotEmpty()) {
                dataManager.triggerIssueDelete(this, 0)
            }
        }

        Timber.v("AutomaticDeletion -> success")

        return Result.success()
    }

    companion object {
        /**
         * Both factory names return the same request built by createRequest.
         */
        fun createWorkRequest(): PeriodicWorkRequest = createRequest()

        fun createPeriodicWorkRequest(): PeriodicWorkRequest = createRequest()

        fun createRequest(): PeriodicWorkRequest {
            // Six-hour period with no constraints; the first run comes five minutes after
            // enqueueing.
            return PeriodicWorkRequestBuilder<StartAutomaticDeletionWorker>(6, TimeUnit.HOURS)
                    .addTag("StartAutomaticDeletionWorker")
                    .setConstraints(
                            Constraints.NONE
                    )
                    .setInitialDelay(5, TimeUnit.MINUTES)
                    .build()
        }
    }
}
