/*
 * Opens a slideshow from a link that lists its own images, then starts the slideshow screen
 * directly for an add-on id the downloaded issue lacks and expects the error text with no pager
 * adapter.
 */
package at.apa.pdfwlclient.ui.slideshow

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.ArticleMenuSteps
import testing.HostRunner

/** A slideshow link naming its images, and an add-on the issue does not have. */
@RunWith(HostRunner::class)
class SlideshowLinkTest {
    @Test
    fun aLinkWithImagesShowsThemAndAnUnknownAddonShowsTheError() {
        val main = IssueDownloads.download("1001")
        val reader = ArticleMenuSteps.reader(main, "1001003")
        // The link lists two comma-separated file names and a zero-based position, so position 1
        // is the second image and the indicator reads "2/2".
        val images = SlideshowSteps.tapLink(reader, "MPS.showSlideshow://?images=slide_10010031_1.png, slide_10010031_2.png&position=1")
        // Polled rather than read once, so setup still running on the looper can finish first.
        assertTrue(AppHost.waitFor { SlideshowSteps.shown(images).first == "2/2" })
        assertEquals(2, images.findViewById<ViewPager2>(R.id.slideshow_viewpager).adapter!!.itemCount)
        assertTrue(AppHost.waitFor { SlideshowSteps.showsImage(images, 1) })

        val unknown = Intent(reader, SlideshowActivity::class.java).putExtra("BUNLDE_ADDONID", "999").putExtra("BUNDLE_ISSUE_ID", "1001")
        val failed = AppHost.start(unknown).get()
        val error = reader.getString(R.string.addon_slideshow_error)
        assertTrue(AppHost.waitFor { error in AppHost.texts(failed.window.decorView) })
        // With the error shown no adapter is set, so the pager's adapter stays null.
        assertEquals(null, failed.findViewById<ViewPager2>(R.id.slideshow_viewpager).adapter)
    }
}
