package app.print

import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.webkit.WebView
import app.config.AppConfig
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.RuntimeEnvironment
import testing.AppHost
import testing.ArticleMenuSteps
import testing.HostRunner

/** The reader's print entry loads the article's page and hands it to the system's print manager under the article's title. */
@RunWith(HostRunner::class)
@Config(shadows = [PrintHelperTest.PrintSpooler::class])
class PrintHelperTest {

    /** The device's print service: keeps the names of the jobs it is given. */
    @Implements(PrintManager::class)
    class PrintSpooler {
        @Implementation
        fun print(printJobName: String, documentAdapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
            jobs += printJobName
            return null
        }

        companion object {
            val jobs = mutableListOf<String>()
        }
    }

    @Test
    fun printingAnArticleHandsItsPageToThePrintManagerUnderItsTitle() {
        val main = IssueDownloads.download("1001")
        val reader = ArticleMenuSteps.reader(main, "1001003")
        ArticleMenuSteps.menu(reader, R.string.articlereader_menu_print)

        // the helper loads the article's page in its own web view; the engine finishes loading it
        val page = PrintHelper::class.java.getDeclaredField("webView").apply { isAccessible = true }.get(reader.printHelper) as WebView
        val url = shadowOf(page).lastLoadedUrl
        assertTrue(url, url.contains("article_1001003"))
        assertTrue(PrintSpooler.jobs.isEmpty())
        shadowOf(page).webViewClient.onPageFinished(page, url)
        assertEquals(1, PrintSpooler.jobs.size)
        assertTrue(PrintSpooler.jobs.single(), PrintSpooler.jobs.single().endsWith(" - Heimsieg im Derby"))

        // a branding without the print button offers no print entry
        (AppConfig::class.java.getDeclaredField("properties").apply { isAccessible = true }.get(reader.assetsHelper) as Properties)
            .setProperty("ARTICLEREADER_SHOW_PRINTBUTTON", "false")
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.dismiss()
        AppHost.waitFor(500) { false }
        val error = runCatching { ArticleMenuSteps.menu(reader, R.string.articlereader_menu_print) }.exceptionOrNull()
        assertTrue(error?.message, error?.message?.contains("not in the menu") == true)
    }
}
