package at.apa.pdfwlclient.ui.main.newsticker

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.ui.authentification.webauth.AuthActivity
import at.apa.pdfwlclient.ui.inappwebview.InAppWebViewActivity
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.tabs.TabLayout
import newsticker.NewsTickerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner
import testing.SharedSteps

/** The news ticker tab, its channels and items from the stand-in's feeds. */
@RunWith(HostRunner::class)
class NewsTickerTest {

    @Test
    fun tickerShowsChannelsImageItemsFirstAndGatesPremiumItems() {
        val main = SharedSteps.toMain()
        SharedSteps.tab(main, R.id.action_newsticker)
        val root = main.window.decorView
        assertTrue(AppHost.waitFor { channel(root, "nt-1") != null })

        val tabs = main.findViewById<TabLayout>(R.id.tabLayout_newsTicker)
        assertEquals(listOf("Top", "Sport"), (0 until tabs.tabCount).map { AppHost.texts(tabs.getTabAt(it)!!.customView!!).single() })
        // the feed lists nt-2 (no image) first: the first item with an image moves to the front
        val top = channel(root, "nt-1")!!
        val adapter = top.adapter as NewsTickerAdapter
        assertEquals(listOf("nt-1", "nt-2"), (0..1).map { adapter.getItemAt(it)!!.itemId })
        assertTrue(adapter.isAdAt(2))
        assertEquals("nt-3", adapter.getItemAt(3)!!.itemId)

        // a premium item while logged out opens the auth view
        show(top, 3)
        SharedSteps.tap(root, "Plus: Analyse zur Wahl")
        assertEquals(AuthActivity::class.java.name, SharedSteps.started(main)?.component?.className)

        // a free item opens the in-app web view with the client's parameters
        show(top, 1)
        SharedSteps.tap(root, "Unfall auf der B1")
        val web = SharedSteps.started(main)!!
        assertEquals(InAppWebViewActivity::class.java.name, web.component?.className)
        val url = web.getStringExtra("WEBVIEWURL")!!
        assertTrue(url, url.contains("/web/info.html?title=nt-2") && url.contains("os=Android") && url.contains("loggedIn=0"))
    }

    private fun channel(root: View, itemId: String): RecyclerView? = SharedSteps.all<RecyclerView>(root).firstOrNull { list ->
        val adapter = list.adapter as? NewsTickerAdapter ?: return@firstOrNull false
        (0 until adapter.itemCount).any { adapter.getItemAt(it)?.itemId == itemId }
    }

    private fun show(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        AppHost.waitFor(500) { false }
    }
}
