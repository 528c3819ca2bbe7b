package testing

import android.app.Activity
import android.view.View
import android.widget.TextView
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

/** Bookmarks, share, print, slideshow: a downloaded issue's article reader and its menu. */
object ArticleMenuSteps {

    /** Taps the tile of [issueId] on [main] and waits until the app's engine has downloaded it. */
    fun download(main: MainActivity, issueId: String = "1001") {
        IssueDownloads.purchased(issueId)
        IssueDownloads.tap(main, issueId)
        val db = main.dataManager.getIssueModelDatabaseHelper()
        check(AppHost.waitFor(60_000) { IssueDownloads.onIo { db.isFullyDownloaded(issueId) } }) { "issue $issueId not downloaded" }
        AppHost.waitFor(1_000) { false }
    }

    /** The article reader the app opens for [newsItemId] of [issueId] (as bookmarks, top articles and links do), its article shown. */
    fun reader(from: Activity, newsItemId: String, issueId: String = "1001"): ArticleReaderActivity {
        val reader = AppHost.start(ArticleReaderActivity.createIntent(from, issueId, newsItemId, false, true)).get() as ArticleReaderActivity
        AppHost.networkUp()
        check(AppHost.waitFor(30_000) { reader.getCurrentNewsItem()?.id == newsItemId }) { "the reader shows no article $newsItemId" }
        return reader
    }

    /** The user opens the reader's "more" menu and taps the entry titled [title]. */
    fun menu(reader: ArticleReaderActivity, title: Int) {
        shadowOf(reader).clickMenuItem(R.id.menu_popupmenu)
        val popup = checkNotNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow) { "no menu popup" }
        val label = reader.getString(title)
        val item = SharedSteps.all<TextView>(popup.contentView).firstOrNull { it.text.toString() == label }
            ?: error("'$label' not in the menu: " + AppHost.texts(popup.contentView))
        var v: View? = item
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        AppHost.waitFor(1_000) { false }
    }
}
