package content

import app.audio.bus.AudioPlayerBus
import app.util.DisposableUtils
import app.util.UrlHelper
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.ui.audio.AudioPodcastPlaylistActivity

class PodcastPresenter
constructor(private val urlHelper: UrlHelper, private val rxAudioPlayerObjectBus: AudioPlayerBus) : BasePresenter<PodcastView?>() {
  private var disposable: w8.b_2? = null

  fun loadPodcast(podcastUrl: String) {
    checkViewAttached()
    if (view != null) {
      view!!.showLoading()
    }

    // Cancels any earlier podcast load so a second tap does not open two playlists.
    DisposableUtils.dispose(disposable)
    disposable = urlHelper.loadPodcast(podcastUrl)
      .z(qa.a_2.b())
      .s(v8.a_2.a())
      .D(qa.a_2.b())
      .x({ audioPlayerObject: AudioPlayerObject? ->
        rd.a_2.a.a("parsePodcasts: %s", audioPlayerObject)

        // A null result opens nothing and leaves the loading indicator shown.
        if (audioPlayerObject != null) {
          // Opening the playlist screen needs a context. Without one, only the loading indicator
          // is hidden.
          if (view != null && view!!.context != null) {
            AudioPodcastPlaylistActivity.Companion.start(
              view!!.context!!,
              audioPlayerObject,
              rxAudioPlayerObjectBus
            )
          }
          if (view != null) view!!.hideLoading()
        }
      }, { error: Throwable ->
        rd.a_2.a.c("parsePodcasts: error %s", error.message)
        if (view != null) view!!.hideLoading()
      }
      )

    disposable?.let { subscriptions?.a(it) }
  }
}
