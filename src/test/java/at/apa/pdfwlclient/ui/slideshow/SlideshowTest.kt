package at.apa.pdfwlclient.ui.slideshow

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.ui.main.UserSession
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import slideshow.SlideshowParser
import testing.AppHost
import testing.ArticleMenuSteps
import testing.HostRunner
import testing.SharedSteps

/** Slideshow steps: the reader's article page hands a tapped link to the reader; the slideshow's page indicator and caption. */
internal object SlideshowSteps {
    /** The user taps [link] on the reader's article page: the page's web view hands it to the reader's client. */
    fun tapLink(reader: ArticleReaderActivity, link: String): SlideshowActivity {
        val page = SharedSteps.all<WebView>(reader.window.decorView).first()
        reader.articleReaderWebViewClient.shouldOverrideUrlLoading(page, link)
        val intent = UserSession.nextIntent(reader) { it.component?.className == SlideshowActivity::class.java.name }!!
        return AppHost.start(intent).get() as SlideshowActivity
    }

    fun shown(slideshow: SlideshowActivity) =
        slideshow.findViewById<TextView>(R.id.slideshow_pageindicator).text.toString() to slideshow.findViewById<TextView>(R.id.slideshow_title).text.toString()

    /** The page at [position] shows a decoded image (320 px wide, as the issue's slides are). */
    fun showsImage(slideshow: SlideshowActivity, position: Int): Boolean {
        val holder = (slideshow.findViewById<ViewPager2>(R.id.slideshow_viewpager).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)
        return holder != null && SharedSteps.all<ImageView>(holder.itemView).any { (it.drawable as? BitmapDrawable)?.bitmap?.width == 320 }
    }
}

/** An article's slideshow add-on: its local feed parsed into images and captions, shown in the pager. */
@RunWith(HostRunner::class)
class SlideshowTest {

    @Test
    fun theSlideshowAddonOfAnArticleOpensAtTheLinkedImageWithItsCaption() {
        val main = IssueDownloads.download("1001")
        val reader = ArticleMenuSteps.reader(main, "1001003")
        // the article's add-on link, at its third image
        val slideshow = SlideshowSteps.tapLink(reader, "MPS.addon://10010031#2")

        assertTrue(AppHost.waitFor { SlideshowSteps.shown(slideshow).first == "3/3" })
        assertEquals("3/3" to "Bilder vom Derby (3/3)", SlideshowSteps.shown(slideshow))
        val pager = slideshow.findViewById<ViewPager2>(R.id.slideshow_viewpager)
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(2, pager.currentItem)
        assertTrue(AppHost.waitFor { SlideshowSteps.showsImage(slideshow, 2) })
    }

    @Test
    fun theParserKeepsCompleteItemsAndFallsBackToTheDescriptionForAMissingTitle() {
        val feed = File(RuntimeEnvironment.getApplication().cacheDir, "slideshow.xml")
        feed.writeText("""<?xml version="1.0" encoding="UTF-8"?><rss><channel><title>Feed</title>
            <item><title>Eins</title><link>a.png</link><description>Erstes</description><enclosure url="a.png"/></item>
            <item><link>b.png</link><description>Zweites</description><enclosure url="b.png"/></item>
            <item><title>Ohne Bild</title><link>c.png</link><description>Drittes</description></item>
            <item><title>Ohne Adresse</title><link>d.png</link><description>Viertes</description><enclosure type="image/png"/></item>
            </channel></rss>""")
        val images = SlideshowParser().parse(feed.absolutePath)
        assertEquals(listOf("Eins", "Zweites"), images.map { it.title })
        assertEquals(listOf("a.png", "b.png"), images.map { it.pictureUrl })
        assertEquals("Erstes", images[0].description)
    }
}
