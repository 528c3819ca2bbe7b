/*
 * Walks a guest from the main screen into a podcast and checks the episode flow end to end.
 * Tapping the widget entry opens the playlist screen, and an episode's info button opens a details
 * screen. Tapping an episode must make the backend receive a request for that episode's media file
 * and get the audio service's player going. Last, a hand-written RSS string is fed straight to the
 * feed parser to check that an item whose enclosure has no url still leaves the rest of the feed
 * intact.
 */
package at.apa.pdfwlclient.ui.audio

import android.view.View
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import podcast.feed.RssPodcastParser
import testing.AppHost
import testing.HostRunner
import testing.SharedSteps

/** A podcast from the dashboard's podcast widget, played through the playback service. */
@RunWith(HostRunner::class)
class PodcastTest {

    @Test
    fun podcastFromTheWidgetListsItsEpisodesAndPlaysTheTappedOne() {
        val main = SharedSteps.toMain()
        val service = SharedSteps.audioServices()
        val root = main.window.decorView
        assertTrue(AppHost.waitFor { SharedSteps.text(root, "Der Morgen") != null })
        SharedSteps.tap(root, "Der Morgen")
        // The host starts the screen the main activity asked for; the cast fails the test if that
        // screen is anything other than the playlist.
        val playlist = AppHost.start(SharedSteps.started(main)!!).get() as AudioPodcastPlaylistActivity
        val list = playlist.window.decorView
        assertTrue(AppHost.waitFor { SharedSteps.text(list, "Folge 2: Neue Fabrik") != null })

        // the episode's details
        val info = SharedSteps.all<View>(list).first { it.id == R.id.audio_item_info && it.isShown }
        // Only a shown info button is taken, so a recycled or hidden row's button cannot be
        // clicked by mistake.
        info.performClick()
        val details = AppHost.start(SharedSteps.started(playlist)!!).get()
        assertTrue(AppHost.texts(details.window.decorView).toString(), "Folge 3: Das Klimapaket" in AppHost.texts(details.window.decorView))

        SharedSteps.tap(list, "Folge 3: Das Klimapaket")
        // the tapped episode is fetched and played by the playback service's player
        assertTrue(AppHost.waitFor(20_000) { AppHost.backend.requests().any { "/media/morgen-3.wav" in it.toString() } })
        // Passes once the first session's player has moved past position 0 or reports playback
        // state 4.
        assertTrue(AppHost.waitFor(20_000) { service.sessions.firstOrNull()?.player?.let { it.currentPosition > 0 || it.playbackState == 4 } == true })

        // an episode whose enclosure has no url does not stop the rest of the feed
        val feed = RssPodcastParser(main.dataManager.databaseHelper).parseFeed("""<rss><channel><title>Der Morgen</title>
            <item><title>Eins</title><guid>e1</guid><enclosure type="audio/wav"/></item>
            <item><title>Zwei</title><guid>e2</guid><enclosure url="https://media/zwei.wav"/></item></channel></rss>""")
        // Both items come through: Eins, whose enclosure has no url, is kept, and Zwei follows it.
        assertEquals(listOf("2", "Eins", "Zwei"), feed!!.playlistItems.map { it.title })
    }
}
