/*
 * Loads a podcast from a URL and opens the podcast playlist screen with the parsed
 * AudioPlayerObject and the audio player bus. The fetch runs on the io scheduler and its result is
 * handled on the main thread. The view shows loading before the request and hides it once the
 * playlist opens or the load fails.
 */
package app.dashboard

import app.audio.bus.AudioPlayerBus
import app.callback2.HomeView
import app.util.UrlHelper
import at.apa.pdfwlclient.data.model.AudioPlayerObject
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.ui.audio.AudioPodcastPlaylistActivity
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class AudioPodcastPresenter(
    private val urlHelper: UrlHelper,
    private val rxAudioPlayerObjectBus: AudioPlayerBus
) : BasePresenter<HomeView>() {
    /**
     * Holds only the latest load; it is also added to subscriptions when that is set.
     */
    private var disposable: Disposable? = null
    fun loadPodcast(podcastUrl: String) {
        view?.showLoading()
        disposable = urlHelper.loadPodcast(podcastUrl)
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe({ audioPlayerObject: AudioPlayerObject? ->
                Timber.v("parsePodcasts: $audioPlayerObject")
                val context = view?.getViewContext()
                // When the result or the view context is null, nothing opens and the loading
                // indicator stays shown.
                if (audioPlayerObject != null && context != null) {
                    AudioPodcastPlaylistActivity.start(context, audioPlayerObject, rxAudioPlayerObjectBus)
                    view?.hideLoading()
                }
            }, { error: Throwable ->
                Timber.d("parsePodcasts: error %s", error.message)
                view?.hideLoading()
            }
            )

        disposable?.let { currentDisposable ->
            subscriptions?.let {
                it.add(currentDisposable)
            }
        }
    }
}
