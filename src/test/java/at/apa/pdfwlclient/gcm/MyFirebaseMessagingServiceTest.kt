/*
 * Drives the app's push handling end to end on a host device. Each test first sets up a device,
 * then runs the first start, and then injects a data message through UserSession.push or a service
 * action through UserSession.deliver. It finds the resulting notification by its text, checks its
 * channel and taps it to see where the app goes. Expected channel ids are "channel_" followed by a
 * channel-name string resource, so renaming that resource changes the expected id too. The token
 * tests watch the fake backend's device PATCH requests and its stored device instead.
 */
package at.apa.pdfwlclient.gcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.ui.main.UserSession
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppHost
import testing.HostRunner

/** Data messages as the host hands them to the messaging service, their notifications and taps. */
@RunWith(HostRunner::class)
class MyFirebaseMessagingServiceTest {
    /**
     * A getter rather than a stored value, so every access reads the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Robolectric's shadow of the notification manager, used to see every notification posted.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * The four helpers pass their arguments straight on to UserSession to keep the test bodies
     * short.
     */
    private fun deliver(action: String, vararg extras: Pair<String, String>) = UserSession.deliver(action, *extras)
    private fun push(vararg data: Pair<String, String>) = UserSession.push(*data)
    /**
     * Gives the shown notification with this text, or null when there is none; the issue test
     * relies on that null once a tap has dismissed it.
     */
    private fun shown(text: String) = UserSession.notification(text)
    private fun tap(notification: Notification) = UserSession.tap(notification)

    @Test
    fun issuePushShowsItsNotificationAndTheTapOpensTheIssueSheet() {
        AppHost.device()
        UserSession.firstStart()

        // an empty page position counts as none
        push("notifType" to "issueType", "iId" to "1001", "message" to "Neue Ausgabe", "pagePosition" to "")

        val notification = shown("Neue Ausgabe")!!
        // An issue push goes to the issue-download channel.
        assertEquals("channel_" + app.getString(R.string.push_channel_issuedownload), notification.channelId)
        // The tap returns the activity the notification's intent starts; here it must be the main
        // screen.
        val main = tap(notification)
        assertTrue(main is MainActivity)
        // The sheet appears only some time after the tap, so the test waits for it before taking
        // the single one; a second sheet would fail single().
        AppHost.waitFor { UserSession.fragments(main).any { it is IssueBottomSheetFragment } }
        val sheet = UserSession.fragments(main).filterIsInstance<IssueBottomSheetFragment>().single()
        // The title appears once the sheet has filled itself from the backend, and the next line
        // confirms that issue 1001 was requested.
        AppHost.waitFor { "Tagblatt" in AppHost.texts(sheet.dialog!!.window!!.decorView) }
        assertTrue(AppHost.backend.requests("GET", "/device/rest/api/issue/1001").isNotEmpty())
        // the tapped notification is gone with its group summary
        assertEquals(null, shown("Neue Ausgabe"))
    }

    @Test
    fun messagePushShowsItsTextOrWithALinkOpensTheInAppBrowser() {
        AppHost.device()
        UserSession.firstStart()

        // A message push without weblinkUrl: its tap shows the text in a dialog rather than
        // opening a browser.
        push("notifType" to "messageType", "message" to "Heute Wartung")
        val alert = shown("Heute Wartung")!!
        assertEquals("channel_" + app.getString(R.string.push_channel_alert), alert.channelId)
        tap(alert)
        AppHost.waitFor { "Heute Wartung" in UserSession.dialogTexts() }
        assertTrue("Heute Wartung" in UserSession.dialogTexts())

        // The link is built on the fake backend's base URL, so the in-app browser can load it.
        val link = AppHost.backend.baseUrl + "/web/info.html?title=Aktion"
        push("notifType" to "messageType", "message" to "Zur Aktion", "weblinkUrl" to link)
        val main = tap(shown("Zur Aktion")!!)
        // Waits for the next intent started from the main screen that targets the in-app browser;
        // the !! fails the test when none comes.
        val browser = UserSession.nextIntent(main) { it.component?.className == InAppWebViewActivity::class.java.name }!!
        assertEquals(InAppWebViewActivity::class.java.name, browser.component!!.className)
        // The test does not fix the extra's key: any extra whose text starts with the link passes,
        // and all extras are printed on failure.
        assertTrue(browser.extras.toString(), browser.extras!!.keySet().any { browser.extras!!.get(it).toString().startsWith(link) })
    }

    @Test
    fun liveContentAndNewsPushesLeadToTheirTabs() {
        AppHost.device()
        UserSession.firstStart()

        // A live-content push goes to its own channel; its tap first asks in a dialog before
        // changing tab.
        push("notifType" to "liveContentType", "message" to "Live dabei")
        val notification = shown("Live dabei")!!
        assertEquals("channel_" + app.getString(R.string.push_channel_livecontent), notification.channelId)
        val main = tap(notification) as MainActivity
        AppHost.waitFor { UserSession.shownDialog() != null }
        assertTrue(app.getString(R.string.push_changeto_livecontent) in UserSession.dialogTexts())
        // button1 is the dialog's positive button, which accepts the switch to live content.
        UserSession.shownDialog()!!.findViewById<android.view.View>(android.R.id.button1).performClick()
        // The tab change counts as done once the fragment tagged MAIN_LIVECONTENT is visible.
        AppHost.waitFor { main.supportFragmentManager.findFragmentByTag("MAIN_LIVECONTENT")?.isVisible == true }
        assertTrue(main.supportFragmentManager.findFragmentByTag("MAIN_LIVECONTENT")!!.isVisible)

        // A news push names its ticker channel and item; its tap switches straight to the news
        // ticker tab without a dialog.
        push("notifType" to "newsType", "message" to "Derby entschieden", "newsChannelId" to "sport", "newsItemId" to "sp-1")
        val news = shown("Derby entschieden")!!
        assertEquals("channel_" + app.getString(R.string.push_channel_newsticker), news.channelId)
        val ticker = tap(news) as MainActivity
        AppHost.waitFor { ticker.supportFragmentManager.findFragmentByTag("MAIN_NEWSTICKER")?.isVisible == true }
        assertTrue(ticker.supportFragmentManager.findFragmentByTag("MAIN_NEWSTICKER")!!.isVisible)
    }

    @Test
    fun pushesOfABlockedChannelOrWithoutTheirKeysShowNothing() {
        AppHost.device()
        UserSession.firstStart()
        val manager = app.getSystemService(NotificationManager::class.java)
        val issueChannel = app.getString(R.string.push_channel_issuedownload)
        // Creates the issue channel first, under the id the app uses, with IMPORTANCE_NONE, so the
        // app meets a blocked channel.
        manager.createNotificationChannel(NotificationChannel("channel_$issueChannel", issueChannel, NotificationManager.IMPORTANCE_NONE))

        // Three pushes that must all stay silent: the first for the blocked channel, the second
        // lacking newsChannelId, the third lacking iId.
        push("notifType" to "issueType", "iId" to "1001", "message" to "Gesperrt")
        push("notifType" to "newsType", "message" to "Ohne Kanal")
        push("notifType" to "issueType", "message" to "Ohne Ausgabe")

        // If any one of the three were posted, this list would not be empty.
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun newTokenIsStoredAndSentWithTheDevicePatch() {
        AppHost.device()
        UserSession.firstStart()
        // Cleared so that only requests caused by the new token are seen.
        AppHost.backend.clearRequests()

        // Hands the service the new-token action as the messaging library would, with the token in
        // the "token" extra.
        deliver("com.google.firebase.messaging.NEW_TOKEN", "token" to "token-neu-1")

        val patch = AppHost.backend.awaitRequest("PATCH", "/device/rest/api/device")
        // Checks the raw JSON body for the token field and prints the body on failure.
        assertTrue(patch!!.body, patch.body.contains("\"pushToken\":\"token-neu-1\""))
        // single() also asserts that exactly one device is registered.
        assertEquals("token-neu-1", AppHost.backend.store.devices.values.single().pushToken)
    }

    @Test
    fun tokenBeforeTheFirstStartWaitsForTheStartsDevicePatch() {
        AppHost.device()
        // Before the first start there is no device yet, so the token sends no PATCH.
        deliver("com.google.firebase.messaging.NEW_TOKEN", "token" to "token-frueh")
        assertTrue(AppHost.backend.requests("PATCH", "/device/rest/api/device").isEmpty())

        // The first start's own device PATCH has to carry the token that arrived earlier.
        UserSession.firstStart()

        assertTrue(AppHost.backend.requests("PATCH", "/device/rest/api/device").any { it.body.contains("token-frueh") })
        assertEquals("token-frueh", AppHost.backend.store.devices.values.single().pushToken)
    }
}
