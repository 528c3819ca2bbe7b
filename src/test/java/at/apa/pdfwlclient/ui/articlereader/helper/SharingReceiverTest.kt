package at.apa.pdfwlclient.ui.articlereader.helper

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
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
import testing.ArticleMenuSteps
import testing.HostRunner

/** The article reader shares an article with the backend's share link; the app picked in the chooser is logged (to the device log of an admin device). */
@RunWith(HostRunner::class)
class SharingReceiverTest {
    private val backend get() = AppHost.backend

    /** An admin device (its statistics reach the backend's device log), on the main screen. */
    private fun adminMain(): MainActivity {
        AppHost.device()
        UserSession.firstStart()
        backend.setAdminDevice(backend.store.devices.values.single().id)
        UserSession.nextStart()
        return UserSession.nextStart() as MainActivity
    }

    private fun shared(categories: String) = (backend.store.remoteLogs as Collection<*>)
        .mapNotNull { Regex("\"category\":\"(\\w+)\"").find(it.toString())?.groupValues?.get(1) }.filter { it.startsWith(categories) }

    /** The user shares article [newsItemId] from the reader's menu: the text the chooser offers. */
    private fun share(main: MainActivity, newsItemId: String): Pair<ArticleReaderActivity, String> {
        val reader = ArticleMenuSteps.reader(main, newsItemId)
        ArticleMenuSteps.menu(reader, R.string.articlereader_menu_share)
        val chooser = UserSession.nextIntent(reader, 20_000) { it.action == Intent.ACTION_CHOOSER }!!
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return reader to send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /** The chooser reports the app the user picked to the app's sharing receiver (the system starts the manifest's receiver). */
    private fun pick(intent: Intent, packageName: String) {
        val app = RuntimeEnvironment.getApplication()
        intent.putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName(packageName, "$packageName.Share"))
        val receiver = app.packageManager.queryBroadcastReceivers(Intent().setComponent(intent.component), 0).single().activityInfo.name
        (Class.forName(receiver).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, intent)
    }

    @Test
    fun sharingOffersTheBackendsShareLinkAndLogsTheMailAppPicked() {
        val main = adminMain()
        ArticleMenuSteps.download(main)
        val (reader, text) = share(main, "1001003")

        val request = backend.requests("POST", "/device/rest/api/shareLink").single()
        assertTrue(request.body, request.body.contains("\"newsItemId\":1001003") && request.body.contains("\"authType\":\"URL\""))
        assertTrue(text, Regex("/share/[\\w-]+\\.[\\w-]+\\.[\\w-]+$").containsMatchIn(text))
        // the chooser's callback the reader registered (request code 0) carries the article
        val app = RuntimeEnvironment.getApplication()
        val callback = PendingIntent.getBroadcast(app, 0, Intent(reader, SharingReceiver::class.java), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)
        val intent = Intent(shadowOf(callback).savedIntent)
        pick(intent, "com.google.android.gm")
        assertTrue(AppHost.waitFor { shared("ArticleShare") == listOf("ArticleShareMail") })
    }

    @Test
    fun theReceiverLogsTheKindOfAppPickedOnlyForAnArticle() {
        adminMain()
        val app = RuntimeEnvironment.getApplication()
        fun article() = Intent(app, SharingReceiver::class.java).putExtra("BUNDLE_ISSUE_ID", "1001").putExtra("BUNDLE_NEWSITEM_ID", "1001003")
        pick(article(), "com.twitter.android")
        pick(article(), "com.facebook.katana")
        pick(article(), "de.gmx.mobile.android.mail")
        pick(article(), "org.telegram.messenger")
        pick(Intent(app, SharingReceiver::class.java).putExtra("BUNDLE_ISSUE_ID", "1001"), "com.twitter.android")
        assertTrue(AppHost.waitFor { shared("ArticleShare").size >= 4 })
        AppHost.waitFor(1_000) { false }
        assertEquals(listOf("ArticleShareFB", "ArticleShareMail", "ArticleShareOther", "ArticleShareTwitter"), shared("ArticleShare").sorted())
    }
}
