/*
 * Loads the live content channels from the configured URL on an IO thread and passes them to the
 * attached view on the main thread, with a loading state shown while the request runs. Each call
 * disposes the previous request before it starts a new one and adds the new subscription to the
 * presenter's subscriptions.
 */
package content

import app.config.AppConfig
import app.util.DisposableUtils
import app.util.UrlHelper
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.whitelabel.R
import livechannel.LiveContentChannel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class LiveContentPresenter
constructor(private val urlHelper: UrlHelper, private val assetsHelper: AppConfig) : BasePresenter<LiveContentView?>() {
    private var disposable: Disposable? = null

    fun parseLiveContent() {
        Timber.v("LiveContent -> parseLiveContent()")

        checkViewAttached()
        if (view != null) {
            view!!.showLoading()
        }

        // Cancels a request left over from an earlier call, so only the latest result reaches the
        // view.
        DisposableUtils.dispose(disposable)
        disposable = urlHelper.fetchLiveContentChannels(assetsHelper.mainNavUrlLivecontent)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .subscribe({ liveContentChannels: List<LiveContentChannel> ->
                Timber.v("LiveContent -> Loading live content successful")
                // The view can be detached while the request runs, so each callback checks it
                // again.
                if (view != null) {
                    view!!.showLiveContent(liveContentChannels)
                    view!!.hideLoading()
                }
            }, { e: Throwable ->
                Timber.e(e, "LiveContent -> Loading live content failed")
                if (view != null) view!!.hideLoading()
                if (view != null) view!!.showToast(R.string.livecontent_update_not_possible_toastmessage)
            }
            )

        disposable?.let { subscriptions?.add(it) }
    }

    fun loadLiveContent() = parseLiveContent()
}
