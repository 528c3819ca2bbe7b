package content

import app.config.AppConfig
import app.util.DisposableUtils
import app.util.UrlHelper
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.whitelabel.R
import livechannel.LiveContentChannel

class LiveContentPresenter
constructor(private val urlHelper: UrlHelper, private val assetsHelper: AppConfig) : BasePresenter<LiveContentView?>() {
    private var disposable: w8.b_2? = null

    fun parseLiveContent() {
        rd.a_2.a.a("LiveContent -> parseLiveContent()")

        checkViewAttached()
        if (view != null) {
            view!!.showLoading()
        }

        // Cancels any earlier request so only the latest channel list reaches the view.
        DisposableUtils.dispose(disposable)
        disposable = urlHelper.fetchLiveContentChannels(assetsHelper.mainNavUrlLivecontent)
            .z(qa.a_2.b())
            .s(v8.a_2.a())
            .D(qa.a_2.b())
            .x({ liveContentChannels: MutableList<LiveContentChannel?> ->
                rd.a_2.a.a("LiveContent -> Loading live content successful")
                // The view may detach before the result arrives, so it is checked again here.
                if (view != null) {
                    view!!.showLiveContent(liveContentChannels)
                    view!!.hideLoading()
                }
            }, { e: Throwable ->
                rd.a_2.a.e(e, "LiveContent -> Loading live content failed")
                if (view != null) view!!.hideLoading()
                if (view != null) view!!.showToast(R.string.livecontent_update_not_possible_toastmessage)
            }
            )

        // Added to the presenter's subscriptions so it ends with them. If subscriptions is null,
        // nothing tracks it.
        disposable?.let { subscriptions?.a(it) }
    }
}
