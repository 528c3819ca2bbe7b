/*
 * Turns incoming Firebase Cloud Messaging messages into Push objects and handles refreshed
 * registration tokens. Each message is described for logging, classified by createPush from its
 * data map, enabled notification channels and app config, then logged to stats. Depending on its
 * type, the push is either shown as a notification or enqueued for BackgroundPushWorker. A new
 * token is always stored locally, but it is sent to the server only once the initial app start has
 * completed. All collaborators are lateinit and injected in onCreate, so they must be injected
 * before any callback runs.
 */
package at.apa.pdfwlclient.gcm

import androidx.work.WorkManager
import app.config.AppConfig
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.push.NotificationUtil
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperPush
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.data.model.Push
import at.apa.pdfwlclient.data.model.api.Device
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.workmanager.BackgroundPushWorker
import at.apa.pdfwlclient.whitelabel.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Random
import javax.inject.Inject
import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Prefix for every log line this service writes.
         */
        const val logTag = "Push ->"
    }

    /**
     * This field and the ones below are filled by component.inject in onCreate; reading any of
     * them earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var assetsHelper: AppConfig

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var notificationUtil: NotificationUtil

    @Inject
    lateinit var workManager: WorkManager


    override fun onCreate() {
        super.onCreate()
        val app = APAWlApp.getInstance(this)
        val component = app.getAppComponent()
        // Must run before onMessageReceived or onNewToken touch the injected fields.
        component.inject(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // This description is reused as the stats payload in logPushReceived.
        val messageLog = describeMessage(remoteMessage.from, remoteMessage.data)
        Timber.d("$logTag RemoteMessage received: $messageLog")

        val push = createPush(remoteMessage)
        // A null push means the message was rejected, so no stats event or notification is
        // produced.
        push?.let {
            // The image flag travels as "true"/"false" and is turned back into a Boolean inside
            // logPushReceived.
            logPushReceived(messageLog, it.message, it.image.isNotEmpty().toString(), it.weblinkUrl)

            when (push.pushType) {
                "PUSHTYPE_ALERT" -> notificationUtil.showPushNotification(this, it)
                "PUSHTYPE_ISSUEPUSH" -> notificationUtil.showPushNotification(this, it)
                "PUSHTYPE_LIVECONTENT" -> notificationUtil.showPushNotification(this, it)
                "PUSHTYPE_WEBLINK" -> notificationUtil.showPushNotification(this, it)
                "PUSHTYPE_BACKGROUNDPUSH" -> BackgroundPushWorker.enqueue(workManager, it)
                "PUSHTYPE_NEWS" -> notificationUtil.showPushNotification(this, it)
                else -> return
            }
        }
    }

    /**
     * Missing data keys default to "" and a missing or non-numeric pagePosition defaults to -1.
     * For example, "3" becomes 3 and "abc" becomes -1. The random value lies between 0 and 999998.
     */
    private fun createPush(remoteMessage: RemoteMessage): Push? {

        val pushMessageData: Map<String, String> = remoteMessage.data
        Timber.d("$logTag createPushObject from remoteMessage.data=$pushMessageData")

        // Arguments are positional, so their order must match the Push constructor.
        var push = Push(
            pushMessageData["message"] ?: "",
            pushMessageData["iId"] ?: "",
            pushMessageData["imageUrl"] ?: "",
            pushMessageData["weblinkUrl"] ?: "",
            Random().nextInt(999999),
            pushMessageData["pagePosition"]?.toIntOrNull() ?: -1,
            pushMessageData["mutationShortcut"] ?: "",
            pushMessageData["date"] ?: "",
            pushMessageData["newsChannelId"] ?: "",
            pushMessageData["newsItemId"] ?: "")

        Timber.d("$logTag createPushObject: $push")

        // Branches are tried in order and the first match wins. For example,
        // {"content-available":"1","iId":"42","notifType":"issueType"} becomes a background push
        // if the background-download channel is enabled. If that channel is disabled, it falls
        // through to the issue-push branch.
        if (((pushMessageData.containsKey("content-Available") && pushMessageData["content-Available"] == "1") || (pushMessageData.containsKey("content-available") && pushMessageData["content-available"] == "1")) && (push.issueId.isNotEmpty()) && (notificationUtil.isChannelEnabled(this, "channel_" + getString(R.string.push_channel_backgrounddownload)))) {
            Timber.d("$logTag Received background push for issue: ${push.issueId}")
            push.pushType = "PUSHTYPE_BACKGROUNDPUSH"
            return push
        } else if ((pushMessageData.containsKey("notifType") && (pushMessageData["notifType"] == "issueType")) && (push.issueId.isNotEmpty()) && notificationUtil.isChannelEnabled(this, "channel_" + getString(R.string.push_channel_issuedownload))) {
            Timber.d("$logTag Received issue-push for issue: ${push.issueId}")
            push.pushType = "PUSHTYPE_ISSUEPUSH"
            return push
        } else if ((pushMessageData.containsKey("notifType") && (pushMessageData["notifType"] == "liveContentType")) && (assetsHelper.mainNavUrlLivecontent.isNotEmpty()) && notificationUtil.isChannelEnabled(this, "channel_" + getString(R.string.push_channel_livecontent))) {
            Timber.d("$logTag Received live content push")
            push.pushType = "PUSHTYPE_LIVECONTENT"
            return push
        } else if ((pushMessageData.containsKey("notifType") && (pushMessageData["notifType"] == "messageType")) && notificationUtil.isChannelEnabled(this, "channel_" + getString(R.string.push_channel_alert))) {
            // A non-empty weblinkUrl turns a message push into a weblink push; otherwise it
            // becomes an alert.
            if (push.weblinkUrl.isNotEmpty()) {
                Timber.d("$logTag Received push with weblinkUrl")
                push.pushType = "PUSHTYPE_WEBLINK"
            } else {
                Timber.d("$logTag Received push for message dialog")
                push.pushType = "PUSHTYPE_ALERT"
            }

            return push
        } else if ((pushMessageData.containsKey("notifType") && (pushMessageData["notifType"] == "newsType")) && (notificationUtil.isChannelEnabled(this, "channel_" + getString(R.string.push_channel_newsticker))) && (push.newsTickerChannelId.isNotEmpty())) {
            Timber.d("$logTag Received push for news")
            push.pushType = "PUSHTYPE_NEWS"
            return push
        } else if (remoteMessage.notification != null && remoteMessage.notification!!.body != null) { // has notification object
            Timber.d("$logTag Received firebaseMessage with body: ${remoteMessage.notification?.body}")
            push = push.copy(
                message = remoteMessage.notification!!.body!!,
                image = remoteMessage.notification?.imageUrl?.toString() ?: push.image
            )

            // Precedence is weblinkUrl, then mutationShortcut, then alert. The type is set on the
            // copied object that is returned.
            if (push.weblinkUrl.isNotEmpty()) {
                push.pushType = "PUSHTYPE_WEBLINK"
            } else if (push.mutationShortCut.isNotEmpty()) {
                push.pushType = "PUSHTYPE_ISSUEPUSH"
            } else {
                push.pushType = "PUSHTYPE_ALERT"
            }
            Timber.d("$logTag Received firebaseMessage and created push: $push of type ${push.pushType}")
            return push
        } else { // not a valid message - ignore it
            Timber.w("$logTag Push not containing correct parameters or deactivated by user or channel deactivated!")
            return null
        }
    }

    /**
     * With from "x" and data {a=1}, this builds "from : x; Bundle{ a : 1; }". An empty map gives
     * "from : x; Bundle{ }", and a null sender appears as "null".
     */
    private fun describeMessage(from: String?, bundle: Map<String, String>): String {
        var message = "from : $from; Bundle{"

        for ((key1, value) in bundle) {
            message = "$message $key1 : $value;"
        }

        message = "$message }"
        return message
    }

    /**
     * The token is saved before the server check, so a token that was not sent is still kept
     * locally.
     */
    override fun onNewToken(token: String) {
        Timber.i("$logTag New registration token received: $token")

        // Save the push token.
        preferencesHelper.setPushToken(token)

        if (preferencesHelper.isInitialAppStartCompleted) {
            Timber.d("$logTag send new push token to server")
            sendRegistrationToServer(token)
        } else {
            Timber.d("$logTag new push token will now not be sent to server because initial app start is not completed yet")
        }
    }


    /**
     * Sends the push token to the server.
     */
    private fun sendRegistrationToServer(pushToken: String) {
        // Only pushToken is set on the Device sent to the server.
        val device = Device("")
        device.pushToken = pushToken

        // Each call starts a coroutine in a new scope that is not tied to the service lifecycle.
        // The outcome is only logged, with no retry.
        CoroutineScope(Dispatchers.IO).launch {
            when (val networkResult = dataManager.updateDevice(device)) {
                is NetworkResult.Success -> {
                    Timber.d("$logTag  updatePushData onSuccess for token $pushToken")
                }
                is NetworkResult.Error -> {
                    val exception = networkResult.error
                    Timber.e(exception, "$logTag updatePushData onError: ${exception.message}")
                }
            }
        }
    }

    private fun logPushReceived(pushPayload: String, pushMessage: String, imagePush: String, pushWebsite: String) {
        // toBoolean gives true only for "true", ignoring case. The second stats argument is passed
        // as null.
        statsManager.logEvent(StatsWrapperPush(StatsEventType.ReceivedPushNotification, pushMessage, null, imagePush.toBoolean(), pushWebsite, pushPayload))
    }


}
