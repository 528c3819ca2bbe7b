/*
 * Shows news ticker channels as horizontally swiped pages in a ViewPager2, with one
 * NewsTickerItemFragment per channel, and links them to a TabLayout owned by the activity when
 * there is more than one channel. The presenter is attached in onViewCreated and sends channels
 * back through showNewsTickerChannels, which rebuilds the adapter, the tabs and the top margin. A
 * target channel id and news item id, taken from the arguments or from openNewsTicker, wait until
 * the page for that channel is created or selected, and are then cleared. A refresh either reloads
 * the whole channel list through the presenter or asks each live page fragment to refresh its
 * feed, and every page selection is tracked in stats.
 */
package at.apa.pdfwlclient.ui.main.newsticker

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import newsticker.NewsTickerChannel
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsWrapperNewsTicker
import app.ui.binding.NewstickerBinding
import app.ui.binding.TextViewBinding2
import app.util.NoConnectionState

import at.apa.pdfwlclient.ui.main.MainBaseFragment
import at.apa.pdfwlclient.whitelabel.R

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.lang.ref.WeakReference

import javax.inject.Inject

import newsticker.NewsTickerChannelsPresenter
import newsticker.NewsTickerView
import timber.log.Timber

class NewsTickerFragment : MainBaseFragment(), NewsTickerView {

	@Inject
	lateinit var newsTickerPresenter: NewsTickerChannelsPresenter

	override val title: String?
		get() {
			return getString(R.string.bottombar_menu_multishelf)
		}

	private lateinit var screenSlidePagerAdapter: ScreenSlidePagerAdapter
	private var _binding: NewstickerBinding? = null

	override val dialogTag: String
		get() {
			return "MAIN_NEWSTICKER"
		}

	private lateinit var tabLayout: TabLayout
	private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
	private var tabLayoutMediator: TabLayoutMediator? = null
	/**
	 * Last page index reported by pageChangeCallback; onConfigurationChanged reads it to restore
	 * the selection on tablets.
	 */
	private var currentPosition: Int = 0
	/**
	 * Pending target channel, shared with ScreenSlidePagerAdapter.createFragment; it is cleared
	 * once that channel's page has been created or switched to.
	 */
	private var channelId: String? = null
	private var newsItemId: String? = null
	/**
	 * Replaced as a whole by showNewsTickerChannels; empty means nothing has loaded yet, which
	 * triggers reloads and the offline layout.
	 */
	private var newsTickerChannels: MutableList<NewsTickerChannel> = mutableListOf()
	/**
	 * Valid only between onCreateView and onDestroyView; any access outside that window throws.
	 */
	private val binding get() = _binding!!

	private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

		override fun onPageSelected(position: Int) {
			super.onPageSelected(position)
			Timber.d("NewsTickerFragment OnPageChangeCallback onPageSelected: $position")
			currentPosition = position
			// The adapter is built from this same list, so pager positions index it directly.
			statsManager.track(StatsWrapperNewsTicker(StatsEventType.PresentNewsTickerChannel, newsTickerChannels[currentPosition].title, newsTickerChannels[currentPosition].url))
		}
	}

	override fun onHideFragment() {
		super.onHideFragment()
		tabLayout.visibility = View.GONE
	}

	override fun onShowFragment() {
		super.onShowFragment()

		statsManager.logEvent(StatsEvent(StatsEventType.NewsTickerScreen))
		if (newsTickerChannels.size > 1) {
			tabLayout.visibility = View.VISIBLE
		}
	}

	override fun onBottomNavigationTabClicked() {
		super.onBottomNavigationTabClicked()

		if (isViewCreated) {
			// 240 * 60 * 1000 = 14,400,000 ms; an older or missing load refetches the channel
			// list, while a recent one only refreshes the existing pages.
			if (newsTickerChannels.isEmpty() || System.currentTimeMillis() - preferencesHelper.lastNewsTickerUpdate > 240 * 60 * 1000 /* 4 hours */) {
				Timber.d("NewsTicker -> newsTickerChannels.isEmpty or 4 hours have passed")
				newsTickerPresenter.loadContentTypesAndParseNewsTicker2()
			} else {
				refreshAllFeeds()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		component.inject(this)

		setHasOptionsMenu(true)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		// Clearing first keeps items added by other fragments out of this menu.
		menu.clear()
		inflater.inflate(R.menu.menu_newsticker, menu)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		_binding = NewstickerBinding.inflate(inflater, container, false)

		arguments?.let {
			channelId = it.getString("BUNDLE_NEWSTICKER_CHANNELID")
			newsItemId = it.getString("BUNDLE_NEWSTICKER_NEWSITEMID")
		}

		Timber.d("onCreateView channelId: $channelId, newsItemId: $newsItemId")

		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()

		// The page callback and the tab mediator both reference the pager, so they are released
		// before the binding is dropped; the activity's tab strip outlives this view, so it is
		// hidden and emptied here.
		binding.newsticker.unregisterOnPageChangeCallback(pageChangeCallback)
		releaseTabs()
		tabLayout.visibility = View.GONE
		tabLayout.removeAllTabs()
		newsTickerPresenter.detachView()
		_binding = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		newsTickerPresenter.attachView(this)

		tabLayout = requireActivity().findViewById(R.id.tabLayout_newsTicker)

		binding.newsticker.registerOnPageChangeCallback(pageChangeCallback)
	}

	override fun showNewsTickerChannels(newsTickerChannels: List<NewsTickerChannel>) {

		// This timestamp is compared against the 4-hour limit in onBottomNavigationTabClicked.
		preferencesHelper.lastNewsTickerUpdate = System.currentTimeMillis()

		// The same list instance is handed to the adapter, so the fragment and the adapter always
		// see identical positions.
		this.newsTickerChannels = newsTickerChannels.toMutableList()

		screenSlidePagerAdapter = ScreenSlidePagerAdapter(this, this.newsTickerChannels)

		binding.newsticker.apply {
			orientation = ViewPager2.ORIENTATION_HORIZONTAL

			adapter = screenSlidePagerAdapter
			// Keeps up to 3 pages on each side alive; pages beyond that may be destroyed, and
			// their weak references then return null.
			offscreenPageLimit = 3
		}

		if (this.newsTickerChannels.size > 1) {
			setupTabs()
			if (isShowing) {
				tabLayout.visibility = View.VISIBLE
			}

			// The 48 dp top margin is applied only in the multi-channel case, where the tab strip
			// is shown.
			val spaceTop = viewUtil.dpToPx(48F)

			(binding.swipeToRefresh.layoutParams as FrameLayout.LayoutParams).apply {
				topMargin = spaceTop
			}.also {
				binding.swipeToRefresh.layoutParams = it
			}

			// With a single channel no switch happens here, but createFragment still consumes a
			// matching pending channel id.
			if (channelId != null) {
				switchToNewsTickerChannel()
			}
		}

		binding.swipeToRefresh.setOnRefreshListener {
			refreshAllFeeds()
			// The indicator is reset right away and does not wait for the feeds to finish.
			binding.swipeToRefresh.isRefreshing = false
		}
	}

	private fun setupTabs() {
		// Releasing first keeps repeated channel deliveries from stacking listeners and mediators
		// on the shared tab layout.
		releaseTabs()
		val listener = TabSelectedListener()
		tabLayout.addOnTabSelectedListener(listener)
		tabSelectedListener = listener
		// attach() fills the tabs from the adapter, calling configureTab for each position.
		tabLayoutMediator = TabLayoutMediator(tabLayout, binding.newsticker) { tab, position -> configureTab(tab, position) }.also { it.attach() }
	}

	private fun releaseTabs() {
		tabLayoutMediator?.detach()
		tabLayoutMediator = null
		tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
		tabSelectedListener = null
	}

	private fun configureTab(tab: TabLayout.Tab, position: Int) {

		val newsTickerChannel = newsTickerChannels[position]

		tab.setCustomView(R.layout.tab_newsticker)

		// If the tab has no custom view, the binding is null and no title is set.
		tab.customView?.let { TextViewBinding2.bind(it) }.let {
			it?.text?.text = newsTickerChannel.title
		}
	}

	override fun onInternetConnected() {
		super.onInternetConnected()

		// Restored connectivity triggers the first load only when nothing is shown yet.
		if (newsTickerChannels.isEmpty()) {
			newsTickerPresenter.loadContentTypesAndParseNewsTicker2()
		}

		binding.noConnection.noConnectionLayout.visibility = View.INVISIBLE
		binding.newsticker.visibility = View.VISIBLE
		binding.swipeToRefresh.isEnabled = true
	}

	override fun onNoInternetConnection() {
		super.onNoInternetConnection()

		// The offline layout replaces the pager only when no channels are loaded, so channels that
		// are already loaded stay visible.
		if (newsTickerChannels.isEmpty()) {
			viewUtil.showNoConnection(NoConnectionState.NewsTickerOfflineState, binding.noConnection.noConnectionLayout)
			binding.noConnection.noConnectionLayout.visibility = View.VISIBLE
			binding.newsticker.visibility = View.INVISIBLE
			binding.swipeToRefresh.isEnabled = false
		}
	}

	private fun refreshAllFeeds() {
		Timber.d("NewsTicker -> ScreenSlidePagerAdapter refresh all feeds")
		screenSlidePagerAdapter.getFragmentRefs().run {
			var fragment: NewsTickerItemFragment?
			for (i in 0 until this.size()) {
				val position = keyAt(i)
				fragment = this.valueAt(i).get()

				if (fragment?.isViewCreated == true) {
					Timber.d("NewsTicker -> ScreenSlidePagerAdapter refresh ${fragment?.debugName}")
					fragment?.refreshFeed()
				} else {
					Timber.w("NewsTicker -> ScreenSlidePagerAdapter, view not created yet! do not refresh ${fragment?.debugName}")
				}
			}
		}
	}

	private fun switchToNewsTickerChannel() {
		// For channels [a, b, c] and channelId "b" this gives 1; with no match it gives -1 and
		// nothing happens.
		val position = newsTickerChannels.indexOfFirst { channel -> channel.id == channelId }

		Timber.d("NewsTicker -> switchToNewsTickerChannel channelId: $channelId, newsItemId: $newsItemId, position: $position, channels: $newsTickerChannels")
		if (position > -1) {
			binding.newsticker.setCurrentItem(position)
			// Without a news item, selecting the page is enough. Otherwise channelId stays pending
			// until the page fragment exists, so a later createFragment can still pass the item
			// id.
			if (newsItemId == null) {
				channelId = null
			} else {
				newsItemId?.let {
					val fragment = screenSlidePagerAdapter.getFragmentAt(position)
					fragment?.let { f ->
						f.setNewsItemGuid(it)
						channelId = null
					}
				}
			}
		}
	}

	override fun showMessage(messageType: String) {
		// A change in login state reloads the full channel list; other message types are ignored.
		when (messageType) {
			"MESSAGE_LOGIN", "MESSAGE_LOGOUT", "MESSAGE_SILENT_LOGOUT" -> {
				Timber.d("onRxMessage $messageType - Refreshing")
				newsTickerPresenter.loadContentTypesAndParseNewsTicker2()
			}
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)

		// The position is captured before posting, so the delayed selectTab uses the page that was
		// current at the time of the change.
		if (resources.getBoolean(R.bool.isTablet)) {
			val position = currentPosition

			Handler(Looper.getMainLooper()).postDelayed({ selectTab(position) }, 50)
		}
	}

	private fun selectTab(position: Int) {
		if (binding.newsticker != null) {
			binding.newsticker.run {
				// A zero-distance fake drag is run before the tab is selected and the pager jumps
				// without animation.
				beginFakeDrag()
				fakeDragBy(0.0F)
				endFakeDrag()
			}

			tabLayout.getTabAt(position)?.select()
			binding.newsticker.setCurrentItem(position, false)
		}
	}

	/**
	 * Stores the target ids; if no channels are loaded yet, they stay pending for
	 * showNewsTickerChannels or createFragment.
	 */
	fun openNewsTicker(channelId: String?, newsItemId: String?) {
		this.channelId = channelId
		this.newsItemId = newsItemId

		if (newsTickerChannels.isNotEmpty())
			switchToNewsTickerChannel()
	}

	companion object {
		/**
		 * Stores the ids under the keys that onCreateView reads back.
		 */
		fun newInstance(channelId: String? = null, newsItemId: String? = null): NewsTickerFragment {
			val newsTickerFragment = NewsTickerFragment()
			newsTickerFragment.arguments = Bundle().apply {
				putString("BUNDLE_NEWSTICKER_CHANNELID", channelId)
				putString("BUNDLE_NEWSTICKER_NEWSITEMID", newsItemId)
			}
			return newsTickerFragment
		}
	}

	/**
	 * Creates one NewsTickerItemFragment per channel and records weak references to them, so the
	 * outer fragment can refresh pages or target a specific one.
	 */
	inner class ScreenSlidePagerAdapter(fa: Fragment, private val channels: MutableList<NewsTickerChannel>) : FragmentStateAdapter(fa) {

		override fun getItemCount(): Int = channels.size

		/**
		 * Weak references keep pages that ViewPager2 has destroyed from being held alive here.
		 */
		private val fragmentRefs = SparseArray<WeakReference<NewsTickerItemFragment>>()

		fun getFragmentAt(position: Int): NewsTickerItemFragment? {
			return fragmentRefs[position]?.get()
		}

		override fun createFragment(position: Int): Fragment {

			// Only the first page created for the pending channel gets newsItemId as its push
			// guid; clearing channelId stops recreated pages from reopening that item.
			val channelId = this@NewsTickerFragment.channelId

			var pushNewsTickerItemGuid: String? = null
			if (channels[position].id == channelId) {
				pushNewsTickerItemGuid = this@NewsTickerFragment.newsItemId
				this@NewsTickerFragment.channelId = null
			}

			val fragment = NewsTickerItemFragment.FACTORY.newInstance(channels[position], pushNewsTickerItemGuid)
			Timber.d("NewsTicker -> ScreenSlidePagerAdapter createFragment position=$position, fragment=${fragment.debugName}, pushNewsTickerItemGuid: $pushNewsTickerItemGuid")
			fragmentRefs.put(position, WeakReference(fragment))
			return fragment
		}

		fun getFragmentRefs(): SparseArray<WeakReference<NewsTickerItemFragment>> {
			return fragmentRefs
		}
	}

	/**
	 * Switches the text color between the selected and normal tab colors, but only when the tab's
	 * custom view is itself a TextView.
	 */
	private class TabSelectedListener : TabLayout.OnTabSelectedListener {
		override fun onTabReselected(tab: TabLayout.Tab?) {}

		override fun onTabSelected(tab: TabLayout.Tab?) {
			if (tab != null) {
				val tabView = tab.customView
				if (tabView != null) {
					if (tabView is TextView) {
						tabView.setTextColor(ContextCompat.getColor(tabView.context, R.color.toolbar_tab_text_selected))
					}
				}
			}

		}

		override fun onTabUnselected(tab: TabLayout.Tab?) {
			if (tab != null) {
				val tabView = tab.customView
				if (tabView != null) {
					if (tabView is TextView) {
						tabView.setTextColor(ContextCompat.getColor(tabView.context, R.color.toolbar_tab_text))
					}
				}
			}
		}
	}

}
