/*
 * Downloads the issue named in a push message as background work through IssueOpenManager2.
 * enqueue puts the push fields into the work input and schedules unique work under WORK_NAME,
 * which needs a connected network. doWork rejects input that lacks an issue id, message or type.
 * It returns success if the issue is already downloaded and fails once the attempt limit is
 * reached. Otherwise it opens the issue, with the push message and image as metadata. A callback
 * passed to openIssue2 cancels all work tagged WORK_NAME.
 */
package at.apa.pdfwlclient.data.workmanager

import android.content.Context
import android.text.TextUtils

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.local.IssueModelDatabaseHelper
import at.apa.pdfwlclient.data.model.Push

import issue.open.IssueOpenManager2
import issue.open.IssueOpenMetaData

import javax.inject.Inject
import timber.log.Timber



class BackgroundPushWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    @Inject
    lateinit var issueOpenManager: IssueOpenManager2

    // Injecting DB helper:
    @Inject
    lateinit var issueModelDatabaseHelper: IssueModelDatabaseHelper


    init {
        // Injection runs in the constructor because doWork reads both lateinit fields; without it
        // the first access would throw.
        APAWlApp.get(applicationContext).appComponent.inject(this)
    }

    override suspend fun doWork(): Result {
        Timber.v("Push -> BackgroundPushWorker doWork")


        // 1. Check if issueId, push message and pushType are set and valid
        val issueId = inputData.getString(KEY_ISSUE_ID) ?: ""
        val pushMessage = inputData.getString(KEY_PUSH_MESSAGE) ?: ""
        // pushType is only checked for presence; its value is not used anywhere else here.
        val pushType = inputData.getString(KEY_PUSH_TYPE)
        val pushImage = inputData.getString(KEY_PUSH_IMAGE)

        // check for empty values
        if (TextUtils.isEmpty(issueId) || TextUtils.isEmpty(pushMessage) || TextUtils.isEmpty(pushType)) {
            // Missing input will not appear on a rerun, so the result is failure rather than
            // retry.
            return Result.failure()
        }

        // 2. (?) Check if issue in local database
        if (issueModelDatabaseHelper.isIssueDownloaded(issueId)) {
            Timber.w("Push -> BackgroundPushWorker Issue ($issueId): already downloaded -> stop")
            return Result.success()
        }

        // 3. Abort after 5 tries
        if (runAttemptCount >= 5) {
            Timber.w("Push -> BackgroundPushWorker Issue ($issueId): too many failures, aborting")
            return Result.failure()
        }

        // 4. Download stuff
        val openMetaData = IssueOpenMetaData(
            true,
            null,
            null,
            null,
            pushMessage,
            pushImage.orEmpty()
        )

        // The metadata takes the push message and the image, with a missing image becoming an
        // empty string; the other fields are null.
        issueOpenManager.openIssue2(issueId, openMetaData, null, { _, _, _ ->
            Timber.w("Push -> BackgroundPushWorker Issue ($issueId) handleInvalidAboException -> cancel!")
            // Cancelling by tag stops this work and any other push work, because enqueue gives
            // every push request the WORK_NAME tag.
            WorkManager.getInstance(applicationContext).cancelAllWorkByTag(WORK_NAME)
        })

        Timber.v("Push -> BackgroundPushWorker Issue ($issueId) done!")
        // Success is returned as soon as openIssue2 returns; its outcome is not checked here.
        return Result.success()
    }

    companion object {

        const val WORK_NAME = "BackgroundPushWorker"
        const val KEY_ISSUE_ID = "issueId"
        const val KEY_PUSH_MESSAGE = "pushMessage"
        const val KEY_PUSH_IMAGE = "pushImage"
        const val KEY_PUSH_TYPE = "pushType"


        fun enqueue(workManager: WorkManager, push: Push) {
            val data = Data.Builder().apply {
                putString(KEY_ISSUE_ID, push.issueId)
                putString(KEY_PUSH_MESSAGE, push.message)
                putString(KEY_PUSH_TYPE, push.pushType)
                putString(KEY_PUSH_IMAGE, push.image)
            }.build()

            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            val workRequest = OneTimeWorkRequestBuilder<BackgroundPushWorker>().apply {
                addTag(WORK_NAME)
                setConstraints(constraints)
                setInputData(data)
            }.build()

            Timber.v("Push -> BackgroundPushWorker addToWorkManager push: $push, workRequest: $workRequest")

            // REPLACE cancels any unfinished work under this name, so only the latest push is
            // processed.
            workManager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest)
        }
    }
}
