/*
 * Fetches a podcast by URL on an IO thread, then on the main thread opens the podcast playlist
 * activity with the result and the audio player bus. A loading state is shown while the request
 * runs. Each call first disposes the previous request.
 */
package content

import app.audio.bus.AudioPlayerBus
import app.util.DisposableUtils
import app.util.UrlHelper
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.ui.audio.AudioPodcastPlaylistActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class PodcastPresenter
constructor(private val urlHelper: UrlHelper, private val rxAudioPlayerObjectBus: AudioPlayerBus) : BasePresenter<PodcastView?>() {
  private var disposable: Disposable? = null

  fun loadPodcast(podcastUrl: String) {
    checkViewAttached()
    if (view != null) {
      view!!.showLoading()
    }

    DisposableUtils.dispose(disposable)
    disposable = urlHelper.loadPodcast(podcastUrl)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io())
      .subscribe({ audioPlayerObject: AudioPlayerObject? ->
        Timber.v("parsePodcasts: %s", audioPlayerObject)

        if (audioPlayerObject != null) {
          // Starting the activity needs a context, so it only starts while the view is attached
          // and can supply one.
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
        Timber.d("parsePodcasts: error %s", error.message)
        // Errors are only logged, and the view just leaves its loading state without showing a
        // message.
        if (view != null) view!!.hideLoading()
      }
      )

    disposable?.let { subscriptions?.add(it) }
  }
}
