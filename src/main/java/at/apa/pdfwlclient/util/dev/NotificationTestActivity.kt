/*
 * Builds its screen in code: an issue id field and one button for each entry of PUSH_TYPES, all
 * inside a scroll view. Each button makes a Push with a test message and a random notification id,
 * sets its type, and hands it to NotificationUtil to show.
 */
package at.apa.pdfwlclient.util.dev

import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import app.push.NotificationUtil
import at.apa.pdfwlclient.data.model.Push
import at.apa.pdfwlclient.ui.BaseActivity
import java.util.Random
import javax.inject.Inject
import timber.log.Timber

/**
 * Developer menu entry: posts a local test notification of each push type the app handles, built
 * the way MyFirebaseMessagingService builds a received push. The issue push uses the issue id
 * typed in.
 */
class NotificationTestActivity : BaseActivity() {

    @Inject
    lateinit var notificationUtil: NotificationUtil

    /**
     * Read only for the issue push; every other type gets an empty issue id.
     */
    private lateinit var issueIdInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)

        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        issueIdInput = EditText(this).apply { hint = "issue id" }
        content.addView(issueIdInput)
        PUSH_TYPES.forEach { pushType ->
            content.addView(Button(this).apply {
                // Example: the button for PUSHTYPE_LIVECONTENT is labelled LIVECONTENT.
                text = pushType.removePrefix("PUSHTYPE_")
                setOnClickListener { sendTestPush(pushType) }
            }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        setContentView(ScrollView(this).apply { addView(content) })
    }

    private fun sendTestPush(pushType: String) {
        // Only the weblink push gets a URL. Each tap draws a fresh notificationManagerId from 0 to
        // 999998.
        val push = Push(
            message = "Test notification $pushType",
            issueId = if (pushType == "PUSHTYPE_ISSUEPUSH") issueIdInput.text.toString() else "",
            weblinkUrl = if (pushType == "PUSHTYPE_WEBLINK") "https://www.example.com/" else "",
            notificationManagerId = Random().nextInt(999999),
        )
        // The type is set after construction, because it is not one of the constructor arguments
        // used here.
        push.pushType = pushType
        Timber.d("NotificationTestActivity: show test push $push")
        notificationUtil.showPushNotification(this, push)
    }

    private companion object {
        val PUSH_TYPES = listOf(
            "PUSHTYPE_ALERT",
            "PUSHTYPE_ISSUEPUSH",
            "PUSHTYPE_WEBLINK",
            "PUSHTYPE_LIVECONTENT",
            "PUSHTYPE_NEWS",
        )
    }
}
