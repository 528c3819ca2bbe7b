/*
 * Reports one statistics event for an issue to the server as background work run by WorkManager.
 * scheduleJob puts the event type and issue id into the input data, requires a network connection
 * and sets a linear 30-second backoff, returning the request for the caller to enqueue. doWork
 * injects the DataManager, rebuilds the StatsEvent, blocks on sendStatEvent and treats a non-null
 * result as an error that triggers a retry, with success otherwise. A missing type or id, or a run
 * count that has reached 75, fails the work.
 */
package at.apa.pdfwlclient.data.workmanager

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.api.StatsEvent
import at.apa.pdfwlclient.data.remote.RetrofitException
import app.datamanager.DataManager
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class StatsEventWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    /**
     * Set only by the inject call at the top of doWork.
     */
    @Inject
    lateinit var dataManager: DataManager

    override fun doWork(): Result {
        APAWlApp.getInstance(applicationContext).appComponent.inject(this@StatsEventWorker)

        val eventType = inputData.getString(EVENTTYPE_PARAM)
        val issueId = inputData.getString(ISSUEID_PARAM)

        Timber.v("StatsEventWorker doWork with event type = $eventType, issue id = $issueId")

        // Both values must be non-empty; scheduleJob accepts a null issueId, which is stored as
        // null and fails here at once without any retry.
        return if (!eventType.isNullOrEmpty() && !issueId.isNullOrEmpty()) {
            val statsEvent = StatsEvent(issueId, eventType)

            Timber.v("StatsEventWorker doWork StatsEvent=$statsEvent")
            // Runs 0 to 74 send, so the event is sent at most 75 times before the work fails.
            if (runAttemptCount < 75) {
                var bFailed = false
                // blocks until sent; yields the error, or null on success
                val exception = dataManager.sendStatEvent(statsEvent).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(
                    Schedulers.io()).blockingGet()

                if (exception != null) {
                    bFailed = true
                    var msg = ""
                    // Only Retrofit exceptions have a server response to parse; other errors log
                    // an empty message.
                    if (exception is RetrofitException) {
                        msg = dataManager.apaExceptionHandler.parseErrorResponse(exception)
                    }
                    Timber.d("Error while sending statistic to server: $msg")
                }

                // Retry makes WorkManager rerun this after the 30-second linear backoff from
                // scheduleJob.
                if (bFailed)
                    Result.retry()
                else
                    Result.success()

            } else {
                Timber.w("StatsEventWorker too many failures, aborting")
                Result.failure()
            }
        } else {
            Result.failure()
        }
    }

    companion object {
        const val EVENTTYPE_PARAM = "eventType"
        const val ISSUEID_PARAM = "issueId"

        /**
         * A null issueId appears as the text "null", e.g. ("open", null) gives
         * "StatsEventWorker_null_open".
         */
        fun createWorkName(eventType: String, issueId: String?): String {
            return "StatsEventWorker_" + issueId + "_" + eventType
        }

        fun scheduleJob(eventType: String, issueId: String?): WorkRequest {
            val workName = createWorkName(eventType, issueId)

            Timber.v("StatsEventWorker - scheduleJob=$workName")

            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            val data = Data.Builder()
                    .putString(EVENTTYPE_PARAM, eventType)
                    .putString(ISSUEID_PARAM, issueId)
                    .build()
            // The work name becomes the tag, so requests for the same issue and event type share
            // one tag.
            return OneTimeWorkRequest.Builder(StatsEventWorker::class.java)
                    .addTag(workName)
                    .setConstraints(constraints)
                    .setInputData(data)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
                    .build()
        }
    }
}
