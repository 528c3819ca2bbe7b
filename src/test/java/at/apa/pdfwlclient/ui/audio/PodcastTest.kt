package at.apa.pdfwlclient.ui.audio

import android.view.View
import at.apa.pdfwlclient.whitelabel.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppHost
import testing.HostRunner
import testing.Issue18Steps

/** A podcast from the dashboard's podcast widget, played through the playback service. */
@RunWith(HostRunner::class)
class PodcastTest {

    @Test
    fun podcastFromTheWidgetListsItsEpisodesAndPlaysTheTappedOne() {
        val main = Issue18Steps.toMain()
        val service = Issue18Steps.audioServices()
        val root = main.window.decorView
        assertTrue(AppHost.waitFor { Issue18Steps.text(root, "Der Morgen") != null })
        Issue18Steps.tap(root, "Der Morgen")
        val playlist = AppHost.start(Issue18Steps.started(main)!!).get() as AudioPodcastPlaylistActivity
        val list = playlist.window.decorView
        assertTrue(AppHost.waitFor { Issue18Steps.text(list, "Folge 2: Neue Fabrik") != null })

        // the episode's details
        val info = Issue18Steps.all<View>(list).first { it.id == R.id.audio_item_info && it.isShown }
        info.performClick()
        val details = AppHost.start(Issue18Steps.started(playlist)!!).get()
        assertTrue(AppHost.texts(details.window.decorView).toString(), "Folge 3: Das Klimapaket" in AppHost.texts(details.window.decorView))

        Issue18Steps.tap(list, "Folge 3: Das Klimapaket")
        // the tapped episode is fetched and played by the playback service's player
        assertTrue(AppHost.waitFor(20_000) { AppHost.backend.requests().any { "/media/morgen-3.wav" in it.toString() } })
        assertTrue(AppHost.waitFor(20_000) { service.sessions.firstOrNull()?.player?.let { it.currentPosition > 0 || it.playbackState == 4 } == true })
    }
}
