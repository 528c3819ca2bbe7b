/*
 * Fetches a podcast through UrlHelper off the main thread and opens the podcast playlist screen
 * with the result and the shared AudioPlayerBus. A loading state is shown on the attached
 * PodcastView while the request runs, and the request's Disposable is added to the base
 * presenter's subscriptions.
 */
package app.injection

import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.ui.audio.AudioPodcastPlaylistActivity
import app.audio.bus.AudioPlayerBus
import app.util.UrlHelper
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class PodcastPresenter(
    private val urlHelper: UrlHelper,
    private val rxAudioPlayerObjectBus: AudioPlayerBus,
) : BasePresenter<PodcastView>() {

    private lateinit var mGetPodcast: Disposable

    fun loadPodcast(podcastUrl: String) {
        view?.showLoading()
        // Each call overwrites this reference; an earlier request is not cancelled here and stays
        // reachable only through subscriptions.
        mGetPodcast =
            urlHelper.loadPodcast(podcastUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe({ audioPlayerObject ->
                    Timber.d("parsePodcasts: %s", audioPlayerObject)
                    // If the view is detached or has no context, the playlist is not opened, but
                    // loading is still hidden below.
                    view?.getViewContext()?.let { context ->
                        AudioPodcastPlaylistActivity.start(
                            context,
                            audioPlayerObject,
                            rxAudioPlayerObjectBus
                        )
                    }
                    view?.hideLoading()
                }, { error ->
                    Timber.w("parsePodcasts: error %s", error.message)
                    view?.hideLoading()
                })
        subscriptions?.add(mGetPodcast)
    }
}
