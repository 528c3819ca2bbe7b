/*
 * Loads the list of news ticker channels for a NewsTickerView, first fetching and storing the
 * premium content types when the user is logged in and none are saved yet.
 * loadContentTypesAndParseNewsTicker2 chains that Completable before the channel request. The work
 * runs on the io scheduler and results arrive on the Android main thread. Only one load is kept at
 * a time: each call disposes the previous subscription before starting a new one.
 */
package newsticker

import at.apa.pdfwlclient.ui.BasePresenter
import app.config.AppConfig
import app.config.LoginHelper
import app.config.PreferencesHelper
import app.datamanager.DataManager
import app.util.DisposableUtils
import app.util.UrlHelper
import io.reactivex.schedulers.Schedulers
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

class NewsTickerChannelsPresenter(private val loginHelper: LoginHelper,
                                  private val dataManager: DataManager,
                                  private val preferencesHelper: PreferencesHelper,
                                  private val urlHelper: UrlHelper,
                                  private val assetsHelper: AppConfig
) : BasePresenter<NewsTickerView>() {

    /**
     * Holds the current load so the next call can dispose it; it is also added to the inherited
     * subscriptions collection.
     */
    private var subscription: Disposable? = null


    /**
     * Launches an API call to fetch PremiumContentTypes if
     * (a) the user is logged in AND
     * (b) no PremiumContentTypes have been saved yet.
     */
    private fun loadPremiumContentTypes2(): Completable {
        Timber.d("NewsTicker -> loadPremiumContentTypes()")

        // Check if the user is logged in
        if (loginHelper.isLoggedIn) {
            Timber.d("NewsTicker -> Logged in - Checking if premium content types exist")

            // Check if PremiumContentTypes have already been fetched
            val premiumContentTypes = preferencesHelper.premiumContentTypes
            // Only null triggers the API call; a stored empty set counts as already fetched and
            // skips the request.
            if (premiumContentTypes == null) {
                Timber.d("NewsTicker -> Premium content types do not exist - Loading premium content types from API")
                // Load the premium content types from API
                return Completable.fromSingle(dataManager.fetchAndSavePremiumContentTypes(
                        loginHelper.buildAboCredentials(), loginHelper))
            } else {
                Timber.d("NewsTicker -> Premium content types do exist")
                return Completable.complete()
            }
        } else {
            Timber.d("NewsTicker -> Not logged in")
            // The user is not logged in
            return Completable.complete()
        }
    }

    fun loadContentTypesAndParseNewsTicker2() {
        Timber.d("NewsTicker -> loadContentTypesAndParseNewsTicker()")

        checkViewAttached()
        view?.showLoading()

        // Stop any ongoing subscription
        DisposableUtils.dispose(subscription)

        // andThen starts the channel request only after the premium types step completes, so if
        // fetching the types fails, no channels are requested and the error callback runs.
        val dataSource = loadPremiumContentTypes2().andThen(
                urlHelper.loadNewsTickerChannels(assetsHelper.mainNavUrlNewsticker))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())

        // Execute the subscription
        subscription = dataSource.subscribe(
                { newsTickerChannels ->
                    Timber.d("NewsTicker -> loadContentTypesAndParseNewsTicker successful, No. of channels: ${newsTickerChannels.size}")
                    view?.showNewsTickerChannels(newsTickerChannels)
                    view?.hideLoading()
                },
                { error ->
                    Timber.e("NewsTicker -> loadContentTypesAndParseNewsTicker: error %s", error.message)
                    // On failure only the loading indicator is hidden; showNewsTickerChannels is
                    // not called, so the view keeps whatever it showed before.
                    view?.hideLoading()
                }
        )
        subscription?.let { subscriptions?.add(it) }
    }

}
