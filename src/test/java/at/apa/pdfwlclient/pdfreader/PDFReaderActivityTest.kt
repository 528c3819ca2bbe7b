package at.apa.pdfwlclient.pdfreader

import android.graphics.Point
import android.view.View
import android.widget.TextView
import at.apa.pdfwlclient.data.model.issue.Page
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.AppHost
import testing.HostRunner
import testing.SharedSteps
import at.apa.pdfwlclient.pdfreader.pdfreadernavigation.PDFReaderNavigationView

/**
 * The PDF reader of a downloaded issue. The PDF library's licence never activates here, so the
 * reader shows its licence message and closes; what lies behind the check is driven through the
 * reader's own presenter and listener calls, as the licensed library would call them.
 */
@RunWith(HostRunner::class)
class PDFReaderActivityTest {

    private fun openReader(): PDFReaderActivity {
        val main = IssueDownloads.download("1001")
        val intent = IssueDownloads.startedIntent(main)!!
        return AppHost.start(intent).get() as PDFReaderActivity
    }

    @Test
    fun openingADownloadedIssueShowsTheLicenceMessageAndOkClosesTheReader() {
        val reader = openReader()
        val message = reader.getString(R.string.pdf_viewer_no_licence)
        val dialog = ShadowDialog.getShownDialogs().single { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message }
        dialog.findViewById<View>(android.R.id.button1).performClick()
        assertTrue(AppHost.waitFor { reader.isFinishing })
    }

    @Test
    fun behindTheLicenceTheIssueIsShownItsPagesCountedAndABlockTapOpensItsArticle() {
        val reader = openReader()
        val presenter = reader.pdfReaderPresenter
        presenter.attachView(reader)
        presenter.observePageDownloads("1001")
        presenter.loadIssue("1001")
        val nav = SharedSteps.all<PDFReaderNavigationView>(reader.window.decorView).single()
        assertTrue(AppHost.waitFor { nav.visibility == View.VISIBLE })
        // the navigation lists the ressorts and the pages from the issue database
        assertTrue(AppHost.texts(nav).containsAll(listOf("Politik", "Sport", "1", "2", "3")))

        // the library reports page 2 shown: the reader keeps it as last read page
        reader.OnPDFPageChanged(1, -1)
        assertEquals("100102", reader.preferencesHelper.getLastClickedArticleId2("PDF", "1001"))

        // a tap on an article block of page 1 opens the article reader at that article
        val issue = IssueDownloads.onIo { IssueDownloads.db().getIssue("1001").blockingGet() }
        val pages: List<Page> = issue.subIssueList.flatMap { it.pageList }
        val first = mutableListOf(pages[0])
        presenter.onPdfBlankTapped("1001", first, false, 1f, 1f, 1000, 1000, false, null, null)
        AppHost.waitFor(500) { false }
        assertNull(shadowOf(reader).nextStartedActivity)
        val block = pages[0].blockList.first()
        val at = Point(((block.blockTopLeftX!! + block.blockBottomRightX!!) * 500).toInt(), ((block.blockTopLeftY!! + block.blockBottomRightY!!) * 500).toInt())
        presenter.onPdfBlankTapped("1001", first, false, at.x.toFloat(), at.y.toFloat(), 1000, 1000, false, null, null)
        val article = IssueDownloads.startedIntent(reader)
        assertEquals(ArticleReaderActivity::class.java.name, article?.component?.className)
        assertEquals(block.assignedNewsItem, article!!.getStringExtra("BUNDLE_NEWSITEM_ID"))

        // pure e-paper mode and the lock-HTML setting ignore taps; the ad page has no articles
        presenter.onPdfBlankTapped("1001", first, false, at.x.toFloat(), at.y.toFloat(), 1000, 1000, true, null, null)
        reader.preferencesHelper.setLockHtmlOpening(true)
        presenter.onPdfBlankTapped("1001", first, false, at.x.toFloat(), at.y.toFloat(), 1000, 1000, false, null, null)
        presenter.onPdfBlankTapped("1001", mutableListOf(pages[2]), false, 500f, 500f, 1000, 1000, false, null, null)
        AppHost.waitFor(500) { false }
        assertNull(shadowOf(reader).nextStartedActivity)
        assertTrue(reader.getString(R.string.pdf_viewer_openarticlereader_no_newsitems) in AppHost.texts(reader.window.decorView))
    }
}
