/*
 * Shows the items of one news ticker channel in a RecyclerView: a six-column grid on tablets, with
 * span sizes and item offsets that depend on where ads sit, and a plain vertical list on phones.
 * onCreate reads the channel and an optional item guid from the arguments. onViewCreated attaches
 * the presenter, builds the adapter and sets up the layout. The presenter then reports loaded
 * items back through onItemsLoaded, which pushes them to the adapter and scrolls to the pending
 * guid. Taps go through selectItem to the presenter, which answers with onItemClicked to open the
 * URL or with onError to start authentication, whose result retries the remembered item.
 */
package at.apa.pdfwlclient.ui.main.newsticker

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import at.apa.pdfwlclient.whitelabel.R
import app.ads.ConfigLoader
import newsticker.NewsTickerChannel
import newsticker.NewsTickerItem
import newsticker.NewsTickerItemsWithContentTypes
import app.ui.binding.NewsTickerItemBinding
import javax.inject.Inject
import app.config.LoginHelper
import newsticker.NewsTickerAdapter
import newsticker.NewsTickerCallbacks
import newsticker.NewsTickerPresenter
import app.stats.StatsEventType
import app.stats.StatsWrapperNewsTicker
import app.util.NoConnectionState
import app.util.ImageCache
import app.util.UrlHelper
import app.util.backgroundCheck
import timber.log.Timber

class NewsTickerItemFragment : MainBaseFragment(), NewsTickerCallbacks, LoginHelper.LoginCallback {

    @Inject
    lateinit var urlHelper: UrlHelper

    @Inject
    lateinit var newsTickerItemPresenter: NewsTickerPresenter

    @Inject
    lateinit var loginHelper: LoginHelper

    @Inject
    lateinit var imageUtil: ImageCache

    @Inject
    lateinit var delegateBrandingMethods: ConfigLoader

    private var _binding: NewsTickerItemBinding? = null

    /**
     * This property is only valid between onCreateView and
     * onDestroyView.
     */
    private val binding: NewsTickerItemBinding get() = _binding!!

    private lateinit var newsTickerChannel: NewsTickerChannel
    private var pendingNewsItemGuid: String? = null
    private var newsTickerItemListAdapter: NewsTickerAdapter? = null
    private var contentTypes: Set<String> = emptySet()

    private var pendingItem: NewsTickerItem? = null

    private var itemDecoration: RecyclerView.ItemDecoration? = null

    override val dialogTag: String
        get() = "MAIN_NEWSTICKERITEM_" + newsTickerChannel.feedTitle

    override fun getContext2(): Context =
        requireActivity()

    override val title: String?
        get() = ""

    /**
     * Returns how many of the grid's six spans a position takes: 6 is full width, 3 is half and 2
     * is a third. Ads are checked first, so every ad position gets 6 before the top-of-list cases
     * apply. With ads at 0 and 2 the rows are ad, hero (1→6), ad, two halves (3, 4→3), then
     * thirds. With no ads the result is 0→6, then 1 and 2→3, then 2 for every later position.
     */
    private fun computeSpanSize(position: Int): Int {
        val span3 = 3
        val span2 = 2
        val span6 = 6

        // ads span the full width
        if (newsTickerItemListAdapter?.isAdAt(position) == true) {
            return span6
        }
        // special cases of ads at the top of the list
        if (newsTickerItemListAdapter?.isAdAt(0) == true && newsTickerItemListAdapter?.isAdAt(2) == true) {
            return when (position) {
                1 -> span6
                3, 4 -> span3
                else -> span2
            }
        } else if (newsTickerItemListAdapter?.isAdAt(0) == true) {
            return when (position) {
                1 -> span6
                2, 3 -> span3
                else -> span2
            }
        } else if (newsTickerItemListAdapter?.isAdAt(1) == true) {
            return when (position) {
                0 -> span6
                2, 3 -> span3
                else -> span2
            }
        }

        // span the first item to the full width, the next two to half of it and all others to a third
        return when (position) {
            0 -> span6
            1, 2 -> span3
            else -> span2
        }
    }

    /**
     * Registered in a field initializer, so it exists before the fragment is created. It is handed
     * to authViewManager in onError and onLoginError, so every auth result comes back through
     * onActivityResult2.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onActivityResult2(it)
    }

    /**
     * Remembers the item so it can be retried after a login result or onLoginSuccess. The
     * presenter decides whether to open it or to ask for authentication.
     */
    private fun selectItem(item: NewsTickerItem) {
        pendingItem = item
        newsTickerItemPresenter.onItemClicked(item, isConnected)
    }

    /**
     * Can run again from onConfigurationChanged. The old decoration is removed first so that
     * offsets from earlier calls do not add up. The adapter is attached last, after the layout
     * manager and decoration are in place.
     */
    private fun initLayout() {
        val isTablet = resources.getBoolean(R.bool.isTablet)
        Timber.d("NewsTickerItemFragment initLayout isTablet=$isTablet")
        val b = binding.recyclerView
        itemDecoration?.let { b.removeItemDecoration(it) }
        if (isTablet) {
            val numberOfColumns = 6
            val gridLayoutManager = GridLayoutManager(activity, numberOfColumns)
            // Lets the grid ask computeSpanSize for each position, so the span pattern follows the
            // adapter's current ad placement.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = computeSpanSize(position)
            }
            b.layoutManager = gridLayoutManager

            itemDecoration =
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State,
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val viewPosition = parent.getChildAdapterPosition(view)

                        // The margins below depend on the index that the adapter's
                        // getOriginalIndex maps this position to. A null adapter gives -1, which
                        // matches no branch and leaves the offsets as the base class set them.
                        val originalPosition: Int = newsTickerItemListAdapter?.getOriginalIndex(viewPosition) ?: -1

                        val margin = viewUtil.dpToPx(16f)
                        val firstItemMargin = b.resources.getDimension(R.dimen.newsticker_list_hero_padding).toInt()

                        //ad without margin
                        if (newsTickerItemListAdapter?.isAdAt(viewPosition) == true) {
                            Timber.d("NewsTicker -> (position=$viewPosition) Ad -> no margin")
                            // Kotlin's indexed-assignment syntax calls Rect.set(left, top, right,
                            // bottom), so this zeroes all four offsets.
                            outRect[0, 0, 0] = 0
                            return
                        }
                        // The hero is the first item, or the second when an ad takes position 0.
                        // It gets only a bottom offset of 1.5 × margin (24dp for 16dp) and the
                        // hero background drawable.
                        if (viewPosition == 0 || (viewPosition == 1 && newsTickerItemListAdapter?.isAdAt(0) == true)) {
                            Timber.d("NewsTicker -> (position=$viewPosition) Using first item margins")
                            outRect[0, 0, 0] = (margin * 1.5).toInt()
                            view.background = ContextCompat.getDrawable(b.context, R.drawable.background_newsticker_hero)
                        } else if (originalPosition == 1) {
                            Timber.d("NewsTicker -> (position=$viewPosition) Using second item margins")
                            // Left half of the second row: hero padding on the outer left, 0.75 ×
                            // margin (12dp) toward the neighbouring item, and margin on top and
                            // bottom.
                            outRect[firstItemMargin, margin, (margin * 0.75).toInt()] = margin
                        } else if (originalPosition == 2) {
                            Timber.d("NewsTicker -> (position=$viewPosition) Using third item margins")
                            outRect[(margin * 0.75).toInt(), margin, firstItemMargin] = margin
                        } else if (originalPosition >= 3 && (originalPosition - 3) % 3 == 0) {
                            Timber.d("NewsTicker -> (position=$viewPosition) Using first item in a row of three margins")
                            outRect[firstItemMargin, margin, margin + firstItemMargin / 3 * -1] = margin
                        } else if (originalPosition >= 3 && (originalPosition - 3) % 3 == 1) {
                            Timber.d("NewsTicker -> (position=$viewPosition) Using second item in a row of three margins")
                            outRect[firstItemMargin / 3 + margin / 2, margin, firstItemMargin / 3 + margin / 2] = margin
                        } else if (originalPosition >= 3 && (originalPosition - 3) % 3 == 2) {
                            Timber.d("NewsTicker -> (position=$viewPosition) Using third item in a row of three margins")
                            outRect[margin + firstItemMargin / 3 * -1, margin, firstItemMargin] = margin
                        }
                    }
                }
            b.addItemDecoration(itemDecoration!!)
        } else {
            // Phones use a single column, so only vertical offsets are set.
            b.layoutManager = LinearLayoutManager(b.context)
            itemDecoration =
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val position = parent.getChildAdapterPosition(view)
                        // Taken from the RecyclerView state so that the last item can get its own
                        // bottom offset.
                        val itemCount = state.itemCount
                        val margin = viewUtil.dpToPx(16f)

                        //ad without margin
                        if (newsTickerItemListAdapter?.isAdAt(position) == true) {
                            Timber.d("NewsTicker -> (position=$position) Ad -> no margin")
                            // An ad at the very top has no offsets. A later ad gets a top margin
                            // and a bottom offset of a quarter margin (4dp for 16dp).
                            if (position == 0) {
                                outRect[0, 0, 0] = 0
                            } else {
                                outRect[0, margin, 0] = (margin * 0.25).toInt()
                            }
                            return
                        }

                        // special margin only for the first element and the first element after an ad at the top
                        if (position == 0 || (position == 1 && newsTickerItemListAdapter?.isAdAt(0) == true)) {
                            Timber.d("NewsTicker -> (position=$position) Using first item margins")
                            outRect[0, 0, 0] = (margin * 1.5).toInt()
                            view.background = ContextCompat.getDrawable(b.context, R.drawable.background_newsticker_hero)
                        } else if (position == itemCount - 1) {
                            // special margin for last item
                            outRect[0, margin, 0] = (margin * 1.5).toInt()
                        } else {
                            // standard margins for other cells
                            outRect[0, margin, 0] = 0
                        }
                    }
                }
            b.addItemDecoration(itemDecoration!!)
        }
        b.adapter = newsTickerItemListAdapter
    }

    /**
     * Runs when the auth view returns and acts only when the user is now logged in. Items with a
     * non-empty link go through the presenter again; all others are opened directly through
     * onItemClicked.
     */
    private fun onActivityResult2(result: ActivityResult) {
        Timber.i("onActivityResult in ${IssueBottomSheetFragment.getTag()} (" + result.resultCode + "," + result.data)
        if (loginHelper.isLoggedIn()) {
            pendingItem?.also {
                if (it.link.isNotEmpty()) {
                    newsTickerItemPresenter.onItemClicked(it, isConnected)
                } else {
                    onItemClicked(it)
                }
            }
        }
    }

    /**
     * The guid stays pending until it is found. If the current data lacks it, a later
     * setAdapterData tries again. On a match, the list scrolls there, and selectItem starts the
     * same open flow as a tap.
     */
    private fun scrollToNewsTickerItem() {
        if (pendingNewsItemGuid == null) return
        val idx = newsTickerItemListAdapter?.findPositionByGuid(pendingNewsItemGuid!!) ?: -1
        if (idx > -1) {
            Timber.d("NewsTicker -> scrollToNewsTickerItem position: $idx")
            binding.recyclerView.scrollToPosition(idx)
            newsTickerItemListAdapter?.getItemAt(idx)?.also { selectItem(it) }
            pendingNewsItemGuid = null
        }
    }

    private fun setAdapterData() {
        // The elvis branch only logs when the adapter is null, for example before onViewCreated.
        // The scroll attempt below still runs.
        newsTickerItemListAdapter?.setData(newsTickerChannel, contentTypes) ?: Timber.w("NewsTicker -> set adapter data newsTickerItemListAdapter null in ${newsTickerChannel.feedTitle}")
        scrollToNewsTickerItem()
    }

    /**
     * With a result code, authViewManager handles that specific outcome. Without one, it simply
     * launches the auth view. Both use the launcher, so the outcome reaches onActivityResult2.
     */
    override fun onError(aboResultCode: String?, customerErrorMessage: String?, customerErrorCode: String?) {
        aboResultCode?.also {
            authViewManager.handleAboResult(requireActivity(), activityResultLauncher, it, customerErrorMessage, customerErrorCode)
        } ?: run {
            authViewManager.launchAuthView(requireActivity(), activityResultLauncher)
        }
    }

    /**
     * Messages from the presenter are ignored in this fragment.
     */
    override fun showMessage(message: String) {
    }

    override fun onItemsLoaded(newsTickerItemsWithContentTypes: NewsTickerItemsWithContentTypes) = onNewsTickerItemsWithContentTypesParsed(newsTickerItemsWithContentTypes)

    override fun onNewsTickerItemsWithContentTypesParsed(newsTickerItemsWithContentTypes: NewsTickerItemsWithContentTypes) {
        Timber.d("NewsTicker -> onNewsTickerItemsWithContentTypesParsed for ${newsTickerChannel.feedTitle}")
        // The items are stored on the channel itself. The connectivity callbacks read
        // newsTickerChannel.items to decide whether anything has loaded yet.
        newsTickerChannel.items = newsTickerItemsWithContentTypes.items
        contentTypes = newsTickerItemsWithContentTypes.contentTypes
        setAdapterData()
    }

    /**
     * The general URL is resolved in the background through backgroundCheck and then opened
     * internally with the channel's section. The pending item is cleared and the stats event
     * logged right away, without waiting for that URL work to finish.
     */
    override fun onItemClicked(item: NewsTickerItem) {
        lifecycleScope.backgroundCheck({
            urlHelper.getGeneralUrl(item.url)
        }, { url ->
            urlHelper.openInternalUrlDefaults(activity, url, false, section = newsTickerChannel.section)
        })
        pendingItem = null
        statsManager.logEvent(
            StatsWrapperNewsTicker(
                StatsEventType.PresentNewsTickerItem,
                newsTickerChannel.feedTitle,
                newsTickerChannel.feedUrl,
                item.itemId,
                item.itemTitle,
                item.url,
            )
        )
        hideLoading()
    }

    override fun showMaintenanceDialog() {}

    override fun onLoginSuccess() {
        // Retries the item that was waiting for login. Nothing happens if no item is pending.
        pendingItem?.also { onItemClicked(it) }
    }

    /**
     * Hides the offline view. It then loads the feed only if nothing has been loaded yet;
     * otherwise it shows the items already held again.
     */
    override fun onInternetConnected() {
        super.onInternetConnected()
        binding.noConnection.noconnection.visibility = View.INVISIBLE
        binding.recyclerView.visibility = View.VISIBLE
        if (newsTickerChannel.items.isEmpty()) {
            refreshFeed()
        } else {
            setAdapterData()
        }
    }

    fun refreshFeed() {
        Timber.d("NewsTicker -> refreshFeed ${newsTickerChannel.feedTitle}")
        newsTickerItemPresenter.loadNewsTickerChannel(newsTickerChannel)
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        // The offline state replaces the list only when there are no items. Already loaded items
        // stay visible without a connection.
        if (newsTickerChannel.items.isEmpty()) {
            viewUtil.showNoConnection(NoConnectionState.NewsTickerOfflineState, binding.noConnection.noconnection)
            binding.noConnection.noconnection.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.INVISIBLE
        }
    }

    /**
     * Can be called by the host at any time. If the adapter already has items it scrolls now;
     * otherwise the guid waits for the next setAdapterData.
     */
    fun setNewsItemGuid(newsTickerItemGuid: String) {
        Timber.d("NewsTicker -> setNewsItemGuid: $newsTickerItemGuid")
        pendingNewsItemGuid = newsTickerItemGuid
        if ((newsTickerItemListAdapter?.itemCount ?: 0) > 0) {
            scrollToNewsTickerItem()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the tablet grid is rebuilt on configuration change; the phone list keeps its layout
        // manager and decoration.
        if (resources.getBoolean(R.bool.isTablet)) {
            initLayout()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen before any injected field is used below or in later lifecycle
        // calls.
        component.inject(this)
        setHasOptionsMenu(false)
        // The channel must arrive through newInstance's arguments. The lateinit channel is read by
        // the dialog tag and by nearly every callback. On API 33 and above, the typed
        // getSerializable is used, and a missing value fails with an error; older versions cast
        // the untyped result.
        arguments?.also {
            newsTickerChannel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(BUNDLE_NEWSTICKERCHANNEL, NewsTickerChannel::class.java) ?: error("News ticker must not be null")
            } else {
                it.getSerializable(BUNDLE_NEWSTICKERCHANNEL) as NewsTickerChannel
            }
            pendingNewsItemGuid = it.getString(BUNDLE_NEWSTICKER_NEWSITEMID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = NewsTickerItemBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Detaches the presenter and drops the binding. After this, the binding getter throws, so view
     * work must not run until the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        newsTickerItemPresenter.detachView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Maps the pause to the base class's hide hook. onResume mirrors it with the show hook.
        onHideFragment()
    }

    override fun onResume() {
        super.onResume()
        Timber.i("NETWORK onResume connected=$isConnected")
        onShowFragment()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached before the adapter exists, and a new adapter is built for each
        // view. Results that arrive before the adapter is assigned only log a warning in
        // setAdapterData.
        newsTickerItemPresenter.attachView(this)
        newsTickerItemListAdapter = NewsTickerAdapter(
            requireContext(),
            imageUtil,
            dateUtil,
            viewUtil,
            newsTickerChannel.feedTitle,
            delegateBrandingMethods,
        )
        initLayout()
        newsTickerItemListAdapter?.setOnItemClickListener { item ->
            selectItem(item)
        }
    }

    @SuppressLint("CheckResult")
    override fun onLoginError(aboResultCode: String, customerErrorMessage: String?, customErrorCode: String?) {
        authViewManager.handleAboResult(requireActivity(), activityResultLauncher, aboResultCode, customerErrorMessage, customErrorCode)
        hideLoading()
    }

    /**
     * Builds the fragment with the serialized channel and an optional guid of an item to scroll to
     * and open once the items are loaded.
     */
    companion object FACTORY {

        private const val BUNDLE_NEWSTICKERCHANNEL = "BUNDLE_NEWSTICKERCHANNEL"
        private const val BUNDLE_NEWSTICKER_NEWSITEMID = "BUNDLE_NEWSTICKER_NEWSITEMID"

        fun newInstance(newsTickerChannel: NewsTickerChannel, newsTickerItemGuid: String?): NewsTickerItemFragment {
            val fragment = NewsTickerItemFragment()
            val args = Bundle()
            args.putSerializable(BUNDLE_NEWSTICKERCHANNEL, newsTickerChannel)
            args.putString(BUNDLE_NEWSTICKER_NEWSITEMID, newsTickerItemGuid)
            fragment.arguments = args
            return fragment
        }
    }
}
