package newsticker

import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.whitelabel.R
import app.config.PreferencesHelper
import app.util.DisposableUtils
import app.util.UrlHelper
import premium.PremiumContentChecker
import newsticker.NewsTickerChannel
import newsticker.NewsTickerData
import newsticker.NewsTickerItem
import newsticker.NewsTickerItemsWithContentTypes
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Collections
import timber.log.Timber

/**
 * Presenter for one news ticker channel: loads its items, reorders and lays them out, and gates
 * opening articles behind the premium content check.
 */
class NewsTickerPresenter(private val preferencesHelper: PreferencesHelper,
                          private val urlHelper: UrlHelper,
                          private val paidContentManager: PremiumContentChecker
) : BasePresenter<NewsTickerCallbacks>() {

    /**
     * Latest load only, so a new load can dispose the previous one before starting.
     */
    private var subscription: Disposable? = null

    /**
     * Sets the layoutType of every NewsTickerItem that will be displayed in the given list.
     * On phones the first NewsTickerItem (position == 0) will get layoutType 1, all others will be layoutType 2.
     * On tablets the first NewsTickerItem (position == 0) will be layoutType 1, the second and third (position == 1 and position == 2) will be layoutType 2,
     * all others will be layoutType 3.
     */
    private fun assignLayoutTypes(newsTickerItems: List<NewsTickerItem>) {
        // Null when no view is attached, which takes the phone branch below.
        val isTablet = view?.getViewContext()?.resources?.getBoolean(R.bool.isTablet)
        val size = newsTickerItems.size
        // Set view types
        var i = 0
        while (i < size) {
            val item = newsTickerItems[i]
            if (isTablet == true) {
                when (i) {
                    0 -> item.layoutType = 1
                    1, 2 -> item.layoutType = 2
                    else -> item.layoutType = 3
                }
            } else {
                item.layoutType = if (i == 0) 1 else 2
            }
            i++
        }
    }

    /**
     * Reorders the given list of NewsTickerItems by swapping the first three entries of the list with the first entries of the list that contain an image.
     * Entries whose imageUrl is empty will be treated as not containing an image.
     * On a phone the list is only reordered if the first entry of the list does not contain an image.
     */
    private fun orderItemsWithImagesToFront(newsTickerItems: List<NewsTickerItem>) {
        // Collect the items that have an image
        val itemsWithImages = ArrayList<NewsTickerItem>()
        // Items with an empty imageUrl count as having no image.
        for (o in newsTickerItems) {
            if (!o.imageUrl.isEmpty()) itemsWithImages.add(o)
        }
        var i = 0
        while (i < 3) {
            // Stops early when there are fewer items or fewer image items than the slot being
            // filled.
            if (i >= newsTickerItems.size || i >= itemsWithImages.size) break
            if (newsTickerItems[i].imageUrl.isEmpty()) {
                // Position i receives the i-th image item. Example on a tablet: [A, B*, C, D*] (*
                // has an image) becomes [B*, A, C, D*], then [B*, D*, C, A], and then stops
                // because there are only two image items.
                val swapWithIndex = newsTickerItems.indexOf(itemsWithImages[i])
                Timber.d("NewsTicker -> orderItemsWithImagesToFront swap pos=$i with pos=$swapWithIndex")
                // The list must be mutable at runtime, because the swap writes into it.
                Collections.swap(newsTickerItems, i, swapWithIndex)
            }
            // With no view attached this check is null rather than false, so the loop continues as
            // on a tablet.
            if (view?.getViewContext()?.resources?.getBoolean(R.bool.isTablet) == false) {
                Timber.d("NewsTicker -> orderItemsWithImagesToFront stop after first item on phone")
                break
            }
            i++
        }
    }

    /**
     * Launches an article if the user is allowed to do so, based on the premium article access and the selected news ticker item.
     */
    fun onItemClicked(newsTickerItem: NewsTickerItem, isCurrentlyConnected: Boolean) {
        view?.showLoading()

        // Offline clicks never reach the premium check; only a message is shown.
        if (isCurrentlyConnected) {
            // Each of the three outcomes hides loading itself, so every path ends the spinner.
            paidContentManager.runPremiumContentCheck2(newsTickerItem.contentType,
                    { view?.onItemClicked(newsTickerItem); view?.hideLoading() },
                    { view?.showErrorSnackbar(R.string.error_premiumcontent_not_allowed); view?.hideLoading() },
                    { code, errorMessage, body -> view?.onError(code, errorMessage, body);  view?.hideLoading() }
            )
        } else {
            view?.showSnackbar(R.string.no_internet_connection_no_function)
            view?.hideLoading()
        }
    }

    // The main method for loading the news ticker content
    fun loadNewsTickerChannel(newsTickerChannel: NewsTickerChannel) {
        view?.showLoading()

        // Stop any ongoing subscription
        DisposableUtils.dispose(subscription)

        // Load and parse the NewsTickerItems for the selected news ticker channel
        val newsTickerSource = urlHelper.loadNewsTickerItems(newsTickerChannel.url)
        // Read the stored PremiumContentTypes, falling back to an empty set
        val premiumContentTypeSource = Single.fromCallable { preferencesHelper.premiumContentTypes ?: emptySet() }

        // Combine both sources into a single NewsTickerData
        val newsTickerObservable = Single.zip(newsTickerSource,
                premiumContentTypeSource) { newsTickerItems: List<NewsTickerItem>, premiumContentTypes: Set<String> -> NewsTickerData(newsTickerItems, premiumContentTypes) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())

        // Execute the subscription
        subscription = newsTickerObservable.subscribe(
                { data ->
                    Timber.d("NewsTicker -> parseNewsTickerItemsForChannel (${newsTickerChannel.title}) successful, No. of channels: ${data.newsTickerItems.size}, premium content types: ${data.premiumContentTypes}")

                    // Reordering must run before layout types are assigned, because types follow
                    // the final positions and the first slots should hold image items.
                    orderItemsWithImagesToFront(data.newsTickerItems)
                    assignLayoutTypes(data.newsTickerItems)

                    view?.onItemsLoaded(NewsTickerItemsWithContentTypes(data.newsTickerItems, data.premiumContentTypes))
                    view?.hideLoading()
                },
                { error ->
                    Timber.e("NewsTicker -> parseNewsTickerItemsForChannel (${newsTickerChannel.title}) error %s", error.message)
                    // On failure the view only stops loading; no items or message are shown.
                    view?.hideLoading()
                }
        )
        // Also registered in subscriptions when that is non-null.
        subscription?.let { subscriptions?.add(it) }
    }
}
