/*
 * Shows an incoming Push as a system notification and reports whether notifications for a channel
 * are turned on. showPushNotification is the entry point. With no image URL it builds the
 * notification at once on the calling thread. Otherwise it downloads and decodes the image in an
 * IO coroutine, then builds the notification on the main thread, with or without a bitmap.
 * createNotification takes the channel from getChannelName, posts the push under its own manager
 * id and then reposts a shared group summary, while isChannelEnabled works on its own.
 */
package app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import at.apa.pdfwlclient.data.model.Push
import at.apa.pdfwlclient.ui.splash.SplashActivity
import at.apa.pdfwlclient.whitelabel.R
import app.util.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import timber.log.Timber

class NotificationUtil {

    /**
     * Builds and posts one notification whose tap opens SplashActivity with the push attached,
     * then refreshes the group summary; a null bitmap drops the picture and the custom expanded
     * view.
     */
    private fun createNotification(context: Context, pushData: Push, bitmap: Bitmap?) {
        Timber.i("Push -> createNotification for push=$pushData")

        // group
        val REMOTE_GROUP_KEY = "group_" + context.packageName

        // ManagerId
        val PUSH_ID = pushData.notificationManagerId

        // manager
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val titleText = AppUtils.getAppName(context)
        val contentText = pushData.message

        // channel
        val channelIdName = getChannelName(context, pushData.pushType)
        // The channel id comes from the localized name; for example, a news push gets "channel_"
        // followed by the push_channel_newsticker text, so the id follows the device language.
        val channelIdId = "channel_$channelIdName"

        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val notificationChannel =
            NotificationChannel(channelIdId, channelIdName, importance)
        // Creating a channel whose id already exists is allowed and keeps the user's importance
        // setting, so this can run on every push.
        manager.createNotificationChannel(notificationChannel)

        // intent
        val intent = Intent(context, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "PUSH_ACTION"
        val extras = Bundle()
        // The whole push travels as a Serializable extra under PUSHOBJECT, with PUSH_ACTION as the
        // intent action.
        extras.putSerializable("PUSHOBJECT", pushData)
        intent.putExtras(extras)

        // FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent with this request code
        // exists; FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        val contentIntent = PendingIntent.getActivity(
            context,
            PUSH_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // custom push notification layouts
        val collapsedNotificationLayout = RemoteViews(
            context.packageName,
            R.layout.custom_notification_collapsed_v24
        )
        val expandedNotificationLayout = RemoteViews(
            context.packageName,
            R.layout.custom_notification_expanded_v24
        )

        // build
        val notificationBuilder = NotificationCompat.Builder(context, channelIdId)
            .setContentTitle(titleText)
            .setContentText(contentText)
            .setSmallIcon(R.drawable.icon_notification)
            .setColor(ContextCompat.getColor(context, R.color.notification_icon_tint))
            .setAutoCancel(false)
            .setWhen(System.currentTimeMillis())
            .setGroup(REMOTE_GROUP_KEY)
            .setContentIntent(contentIntent)
            .setChannelId(channelIdId)

        //  set texts to custom layouts
        expandedNotificationLayout.setTextViewText(R.id.content_text, contentText)
        collapsedNotificationLayout.setTextViewText(R.id.content_text, contentText)

        if (bitmap != null) {
            collapsedNotificationLayout.setImageViewBitmap(R.id.image_small, bitmap)
            expandedNotificationLayout.setImageViewBitmap(R.id.notification_img, bitmap)

            notificationBuilder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
            )
                .setCustomBigContentView(expandedNotificationLayout)
                .setCustomContentView(collapsedNotificationLayout)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        } else {
            // Without an image only the collapsed layout is attached, so the expanded custom
            // layout is not shown.
            notificationBuilder.setCustomContentView(collapsedNotificationLayout)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        }

        // Only background-download pushes get an open button. With an image it is the button in
        // the expanded custom layout; without one it is a standard notification action, because no
        // expanded layout is attached. Both fire the same contentIntent as a tap.
        if (pushData.pushType == "PUSHTYPE_BACKGROUNDPUSH") {
            if (bitmap != null) {
                expandedNotificationLayout.setViewVisibility(R.id.right_button, View.VISIBLE)
                expandedNotificationLayout.setOnClickPendingIntent(R.id.right_button, contentIntent)
            } else {
                val builder = NotificationCompat.Action.Builder(
                    R.drawable.ic_open_in_new_black_24dp,
                    context.getString(R.string.push_notification_button_open),
                    contentIntent
                ).build()
                notificationBuilder.addAction(builder)
                expandedNotificationLayout.setViewVisibility(R.id.right_button, View.GONE)
            }
        } else {
            expandedNotificationLayout.setViewVisibility(R.id.right_button, View.GONE)
        }
        manager.notify(PUSH_ID, notificationBuilder.build())

        val summaryBuilder = NotificationCompat.Builder(context, channelIdId)
            .setContentTitle(titleText)
            .setSmallIcon(R.drawable.icon_notification)
            .setColor(ContextCompat.getColor(context, R.color.notification_icon_tint))
            .setGroupSummary(true)
            .setAutoCancel(false)
            .setChannelId(channelIdId)
            .setGroup(REMOTE_GROUP_KEY)

        // group summary notification
        val SUMMARY_ID = 1000
        // The summary has the fixed id 1000 and only the app name as its title; each push reposts
        // it and replaces the previous one.
        manager.notify(SUMMARY_ID, summaryBuilder.build())
    }

    /**
     * Maps a push type to a localized channel name; any type not listed, including an empty one,
     * falls back to the app name.
     */
    private fun getChannelName(context: Context, pushType: String): String {
        var channelName = AppUtils.getAppName(context)

        when (pushType) {
            "PUSHTYPE_ISSUEPUSH" -> {
                channelName = context.getString(R.string.push_channel_issuedownload)
            }
            "PUSHTYPE_NEWS" -> {
                channelName = context.getString(R.string.push_channel_newsticker)
            }
            "PUSHTYPE_BACKGROUNDPUSH" -> {
                channelName = context.getString(R.string.push_channel_backgrounddownload)
            }
            "PUSHTYPE_LIVECONTENT" -> {
                channelName = context.getString(R.string.push_channel_livecontent)
            }
            "PUSHTYPE_ALERT" -> {
                channelName = context.getString(R.string.push_channel_alert)
            }
        }
        return channelName
    }

    fun showPushNotification(context: Context, push: Push) {
        val imageUrl = push.image
        // An empty image URL skips the network, so the notification is built synchronously on the
        // caller's thread.
        if (imageUrl.isEmpty()) {
            createNotification(context, push, null)
        } else {
            val coroutineScope = CoroutineScope(Dispatchers.IO)
            coroutineScope.launch {
                var image: Bitmap? = null
                // runCatching turns a malformed URL, a connection error or an I/O failure into a
                // logged error and leaves image null, so the notification still appears without a
                // picture.
                runCatching {
                    val url = URL(imageUrl)

                    val connection = url.openConnection() as HttpURLConnection
                    try {
                        connection.doInput = true
                        connection.instanceFollowRedirects = true
                        connection.connect()

                        val inputStream = connection.inputStream
                        // use closes the stream even if decoding throws; decodeStream returns null
                        // for data it cannot decode, which also gives a notification without a
                        // picture.
                        image = inputStream.use { BitmapFactory.decodeStream(it) }
                        Timber.v("Push -> download image onComplete: $imageUrl")
                    } finally {
                        connection.disconnect()
                    }
                }.exceptionOrNull()?.let { ex ->
                    Timber.e(ex, "Push -> download image error: ${ex.message}")
                }

                // the notification is shown with or without the downloaded image
                withContext(Dispatchers.Main) {
                    createNotification(context, push, image)
                }
            }
        }
    }

    /**
     * Returns true only when the app's notifications are on and the named channel is not blocked.
     * An empty channelId gives false, and an id with no existing channel gives true.
     */
    fun isChannelEnabled(context: Context, channelId: String): Boolean {
        var result = NotificationManagerCompat.from(context).areNotificationsEnabled()
        Timber.v("Push -> areNotificationsEnabled: $result")

        if (result) {
            if (!TextUtils.isEmpty(channelId)) {
                val manager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = manager.getNotificationChannel(channelId)

                result = if (channel != null) {
                    // IMPORTANCE_NONE is what a channel reports once the user has switched it off
                    // in system settings.
                    channel.importance != NotificationManager.IMPORTANCE_NONE
                } else {
                    Timber.v("Push -> isNotificationChannelEnabled ($channelId): channel not found! -> enable channel")
                    true
                }
            } else {
                result = false
            }
        }
        return result
    }
}
