/*
 * Sends one privacy-permission choice, a name plus a granted flag, to the server as background
 * work run by WorkManager. scheduleJob packs both values into the request's input data under the
 * companion keys, requires a network connection and sets a linear one-second backoff; the request
 * it returns is not enqueued here. doWork first injects the DataManager, rebuilds the
 * DsgvoPermission from the input data and calls updateDsgvoPermission, turning an error result
 * into a retry and any other result into success. A missing name, or a run count that has reached
 * 75, ends the work as failed.
 */
package at.apa.pdfwlclient.data.workmanager

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.api.DsgvoPermission
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.RetrofitException
import app.datamanager.DataManager
import app.util.logVerbose
import app.util.logWarning
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

class PostDsgvoPermissionWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    /**
     * Set only by the inject call at the start of doWork, so reading it earlier throws because it
     * is lateinit.
     */
    @Inject
    public lateinit var dataManager: DataManager

    override suspend fun doWork(): Result {
        Timber.logVerbose("Stats -> PostDsgvoPermissionWorker doWork")
        APAWlApp.getInstance(applicationContext).appComponent.inject(this@PostDsgvoPermissionWorker)

        val permissionName = inputData.getString(PERMISSIONNAME_PARAM)
        return if (!permissionName.isNullOrEmpty()) {
            // A missing flag reads as false, so an absent value is sent as not granted.
            val isGranted = inputData.getBoolean(ISGRANTED_PARAM, false)
            val dsgvoPermission = DsgvoPermission(permissionName, isGranted)
            Timber.logVerbose("Stats -> PostDsgvoPermissionWorker onRunJob dsgvoPermission=$dsgvoPermission")

            // runAttemptCount starts at 0 and grows with each retry, so runs 0 to 74 send, 75
            // sends at most, and the next run fails without sending.
            if (runAttemptCount < 75) {
                var bSend2ServerFailed = false
                val result = dataManager.updateDsgvoPermission(dsgvoPermission)
                if (result is NetworkResult.Error) {
                    bSend2ServerFailed = true
                    var msg = ""
                    // Only Retrofit errors carry a server response to parse; any other error is
                    // logged with an empty message.
                    if (result.error is RetrofitException) {
                        msg = dataManager.apaExceptionHandler.parseErrorResponse(result.error)
                    }
                    Timber.d("Stats -> PostDsgvoPermissionWorker -> Error while sending permission to server: $msg")
                }
                // Retry hands the request back to WorkManager, which reruns it after the linear
                // backoff set in scheduleJob.
                if (bSend2ServerFailed)
                    Result.retry()
                else
                    Result.success()
            } else {
                Timber.logWarning( "Stats -> PostDsgvoPermissionWorker too many failures, aborting")
                Result.failure()
            }
        } else {
            Timber.logWarning( "Stats -> PostDsgvoPermissionWorker -> Permission name is not set")
            Result.failure()
        }
    }

    companion object {
        private const val PERMISSIONNAME_PARAM = "permission"
        private const val ISGRANTED_PARAM = "isgranted"

        /**
         * Shared by every request for one permission name, e.g. "marketing" gives
         * "PostDsgvoPermissionWorker_marketing", so callers can find or cancel that work by tag.
         */
        fun createWorkName(permissionName: String): String {
            return "PostDsgvoPermissionWorker_$permissionName"
        }

        fun scheduleJob(permissionName: String, isGranted: Boolean): WorkRequest {
            val workName = createWorkName(permissionName)
            Timber.logVerbose("Stats -> PostDsgvoPermissionWorker" + "scheduleJob=$workName (isGranted=$isGranted)")
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val data = Data.Builder()
                .putString(PERMISSIONNAME_PARAM, permissionName)
                .putBoolean(ISGRANTED_PARAM, isGranted)
                .build()
            // The work name is used as the tag, and the network constraint holds runs back until a
            // connection exists.
            return OneTimeWorkRequest.Builder(PostDsgvoPermissionWorker::class.java)
                .addTag(workName)
                .setConstraints(constraints)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.SECONDS)
                .build()
        }
    }
}
