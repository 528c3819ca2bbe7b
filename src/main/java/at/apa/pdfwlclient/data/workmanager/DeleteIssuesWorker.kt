/*
 * Deletes a batch of issues from the Room database and from the file system as background work.
 * createRequest stores up to 500 issue ids as a string array in the input data and sets a linear
 * backoff of 10 seconds. doWork reads the ids, fails once MAX_ATTEMPT runs are reached, and
 * injects its dependencies. For each id it loads the issue keys, then deletes the row through
 * IssueDao and the issue's files inside one Room transaction. The stream is consumed with
 * blockingSubscribe on the worker thread, and any error turns the run into a retry.
 */
package at.apa.pdfwlclient.data.workmanager

import android.annotation.SuppressLint
import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters

import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.local.room.MpsRoomDb
import at.apa.pdfwlclient.data.model.issue.Issue

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import app.datamanager.DataManager
import app.util.IssueFiles

import app.dao.IssueDao


import io.reactivex.Flowable
import timber.log.Timber

class DeleteIssuesWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    @Inject
    lateinit var dataManager: DataManager


    @Inject
    lateinit var fileUtil: IssueFiles

    @Inject
    lateinit var issueDao: IssueDao


    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        Timber.v("DeleteIssuesWorker doWork")


        // 1. Read the ids of the issues to delete
        val issueIdsArray = inputData.getStringArray(KEY_ISSUE_ID_LIST)

        // Missing input gives an empty list, so the stream completes at once and the worker
        // returns success.
        val issueIds = issueIdsArray?.toList().orEmpty()


        // 2. Abort after MAX_ATTEMPT tries
        if (runAttemptCount >= MAX_ATTEMPT) {
            Timber.w("Too many failures, aborting")
            return Result.failure()
        }

        // Injection comes after the attempt check, so an aborted run never builds the
        // dependencies.
        APAWlApp.get(applicationContext).appComponent.inject(this)

        var failure: Throwable? = null
        Flowable.fromIterable(issueIds)
            .flatMap { issueId: String ->
                Timber.v("deleteIssues: getIssueModelOnlyWithKeys $issueId")
                dataManager.issueModelDatabaseHelper.getIssueModelOnlyWithKeys(issueId).toFlowable()
            }
            .flatMap { issue: Issue ->
                val db = MpsRoomDb.getInstance(applicationContext)
                // The file deletion runs inside the transaction too, so an exception from
                // deleteIssue rolls back the row delete; files already removed stay removed.
                db.runInTransaction {
                    Timber.v("deleteIssues: delete From db ${issue.id}")
                    // delete from db
                    issueDao.delete(issue)
                    // then delete from filesystem
                    Timber.v("deleteIssues: deleteFromFileSystem ${issue.id}")
                    fileUtil.deleteIssue(issue.id)
                }
                Flowable.just(issue.id)
            }
            .doOnNext { finishedIssueId: String ->
                Timber.v("deleteIssues: finished $finishedIssueId")
            }
            .blockingSubscribe({ }, { error -> failure = error })

        failure?.let {
            Timber.e(it, "deleteIssues failed")
            // Retry reruns the whole batch from the same input data after the backoff delay.
            return Result.retry()
        }

        Timber.v("Done issueIds=$issueIds")
        return Result.success()
    }


    companion object {

        const val MAX_ATTEMPT: Int = 75
        const val KEY_ISSUE_ID_LIST = "issueIdList"

        fun create(issuesToDelete: List<String>): WorkRequest = createRequest(issuesToDelete)

        fun createRequest(issuesToDelete: List<String>): WorkRequest {
            // limit to 500 ids
            val deleteBatch = issuesToDelete.take(500)

            val data = Data.Builder().apply {
                putStringArray(KEY_ISSUE_ID_LIST, deleteBatch.toTypedArray())
            }.build()

            return OneTimeWorkRequestBuilder<DeleteIssuesWorker>().apply {
                addTag("DeleteIssuesWorker")
                setInputData(data)
                // With linear backoff the delay grows by 10 seconds with each retry: 10, 20, 30
                // seconds and so on.
                setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
            }.build()
        }
    }
}
