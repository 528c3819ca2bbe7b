/*
 * Shows the live content channels as pages of a ViewPager2, one LiveContentWebViewFragment per
 * channel, with tabs in the activity's tab layout when there is more than one channel. The
 * presenter is attached in onViewCreated. onShowFragment asks it to load when no channels are held
 * or the last load is over 12 hours old. The presenter answers through showLiveContent, which
 * builds the adapter, sets up the tabs, records each channel's page index and selects the
 * preselected channel. Login, logout and region messages, show and hide events, and
 * navigateToChannel are passed on to the page fragments that the adapter still references.
 */
package at.apa.pdfwlclient.ui.main.livecontent

import android.os.Bundle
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
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import at.apa.pdfwlclient.whitelabel.R
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.ui.binding.FragmentLivecontentBinding
import app.ui.binding.TabLivecontentBinding
import app.util.NoConnectionState
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import content.LiveContentPresenter
import content.LiveContentView
import java.lang.ref.WeakReference
import javax.inject.Inject
import livechannel.LiveContentChannel
import timber.log.Timber

/**
 * Shows the live content channels, each one in its own web view fragment inside a view pager.
 */
class LiveContentFragment : MainBaseFragment(), LiveContentView {

    companion object {

        /**
         * Both values may be null. onCreateView reads them back. createFragment then gives the
         * anchor only to the page whose channel id matches, and showLiveContent opens that
         * channel's page.
         */
        fun newInstance(channelId: String?, anchor: String?): LiveContentFragment {
            val fragment = LiveContentFragment()
            val bundle = Bundle()
            bundle.putString("BUNDLE_LIVECONTENT_CHANNELID", channelId)
            bundle.putString("BUNDLE_LIVECONTENT_ANCHOR", anchor)

            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Injected in onCreate by component.inject, which runs before onViewCreated calls attachView
     * on it.
     */
    @Inject
    internal lateinit var liveContentPresenter: LiveContentPresenter
    /**
     * Non-null only from onCreateView until onDestroyView sets it to null. Every binding!! in this
     * class assumes the view currently exists.
     */
    private var binding: FragmentLivecontentBinding? = null
    private var adapter: ChannelsAdapter? = null
    /**
     * Looked up in the activity, not in this fragment's layout, during onViewCreated.
     * onShowFragment, onHideFragment and onDestroyView use it and throw if onViewCreated has not
     * run yet.
     */
    private lateinit var tabLayout: TabLayout
    /**
     * Set by pageChangeCallback and used to pass show and hide events on to the page the user
     * sees.
     */
    private var currentPosition = 0
    private var channelId: String? = null
    private var anchor: String? = null

    private var tabLayoutMediator: TabLayoutMediator? = null
    private var liveContent: List<LiveContentChannel> = arrayListOf()
    /**
     * Channel id to page index, filled by showLiveContent. Ids missing from a later list keep
     * their old entry.
     */
    private val channelPositions: MutableMap<String, Int> = hashMapOf()

    private val pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            Timber.d("LiveContentFragment OnPageChangeCallback onPageSelected: $position")
            currentPosition = position
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)

        setHasOptionsMenu(true)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears items added by other menus, so only the live content menu shows.
        menu.clear()
        inflater.inflate(R.menu.menu_livecontent, menu)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLivecontentBinding.inflate(inflater, container, false)

        arguments?.let { bundle ->
            channelId = bundle.getString("BUNDLE_LIVECONTENT_CHANNELID")
            anchor = bundle.getString("BUNDLE_LIVECONTENT_ANCHOR")
        }

        return binding!!.root
    }


    override fun onDestroyView() {
        super.onDestroyView()

        // The tab layout belongs to the activity and outlives this view, so it is hidden here.
        tabLayout.visibility = View.GONE

        binding!!.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        this.tabLayout.clearOnTabSelectedListeners()

        // Undoes the attachView call in onViewCreated before the binding is dropped.
        liveContentPresenter.detachView()
        binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        liveContentPresenter.attachView(this)
        tabLayout = requireActivity().findViewById(R.id.tabLayout_livecontent)

        binding!!.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // Swiping is disabled, so pages change only through the tabs, navigateToChannel or the
        // preselection in showLiveContent.
        binding!!.viewPager.isUserInputEnabled = false
    }


    /**
     * Adapter that shows one channel per page inside the view pager.
     */
    internal inner class ChannelsAdapter(fa: Fragment, liveContentChannels: List<LiveContentChannel>):
            FragmentStateAdapter(fa) {

        private val channels = liveContentChannels
        /**
         * Weak references keyed by page index to fragments made by createFragment. get() returns
         * null once a fragment has been collected. getFragmentAt also returns null for a page that
         * was never created.
         */
        private val fragmentRefs = SparseArray<WeakReference<LiveContentWebViewFragment>>()

        override fun getItemCount(): Int {
            return channels.size
        }


        fun getFragmentAt(position: Int): LiveContentWebViewFragment? {
            return fragmentRefs[position]?.get()
        }


        override fun createFragment(position: Int): Fragment {
            // Example: channelId "news" with anchor null gives "" for the news page, and every
            // other page gets "" too.
            val preselectedAnchor = if (channelId == channels[position].id) { anchor ?: "" } else ""
            val fragment = LiveContentWebViewFragment.newInstance(channels[position], preselectedAnchor)
            Timber.d("LiveContent -> ScreenSlidePagerAdapter createFragment position=%s, fragment=%s, classInfo=%s",
                    position, fragment.dialogTag, fragment.debugName)

            this.fragmentRefs.put(position, WeakReference(fragment))
            return fragment
        }


        /**
         * Visits every recorded entry and skips those that were collected. onLogout works the same
         * way with reloadForLogout.
         */
        fun onLogin() {
            val size = fragmentRefs.size()

            for (index: Int in 0 until size) {
                val fragment = fragmentRefs.valueAt(index)?.get()

                fragment?.reloadForLogin()
            }
        }

        fun onLogout() {
            val size = fragmentRefs.size()

            for (index: Int in 0 until size) {
                val fragment = fragmentRefs.valueAt(index)?.get()

                fragment?.reloadForLogout()
            }
        }
    }


    override fun showMessage(message: String) {
        super.showMessage(message)

        Timber.d("LiveContent -> Received RX message: %s", message)
        // A region change is handled like a login. Messages are ignored until channels have been
        // loaded.
        when (message) {
            "MESSAGE_REGIONCHANGED", "MESSAGE_LOGIN" ->
                if (liveContent.isNotEmpty()) {
                    adapter?.onLogin()
                }
            "MESSAGE_LOGOUT" ->
                if (liveContent.isNotEmpty()) {
                    adapter?.onLogout()
                }
        }
    }


    override fun onShowFragment() {
        super.onShowFragment()

        statsManager.trackEvent(
            StatsEvent(
                StatsEventType.LiveContent
            )
        )

        // Matches showLiveContent, which only sets up tabs when there are two or more channels.
        if (liveContent.size > 1) {
            tabLayout.visibility = View.VISIBLE
        }

        if (!isConnected()) {
            onNoInternetConnection()
        }
        // reload when nothing is loaded yet or the last load is older than 12 hours
        else if (liveContent.isEmpty() || (System.currentTimeMillis() - preferencesHelper.getLiveContentLastUpdate()) > 43200000L) {

            // Stored before the request is made, so a failed load is retried only when the list is
            // still empty or another 12 hours have passed.
            preferencesHelper.setLiveContentLastUpdate(System.currentTimeMillis())

            Timber.d("LiveContent -> liveContentChannels is empty OR 12 hours passed -> do call!")

            liveContentPresenter.loadLiveContent()
        }

        // Null until the adapter exists and the current page has been created.
        val fragment = adapter?.getFragmentAt(currentPosition)
        fragment?.onShowFragment()
    }


    override fun onHideFragment() {
        super.onHideFragment()

        tabLayout.visibility = View.GONE

        val fragment = adapter?.getFragmentAt(currentPosition)
        fragment?.onHideFragment()
    }


    override fun onInternetConnected() {
        super.onInternetConnected()
        binding!!.noConnection.noconnection.visibility = View.GONE
        binding!!.viewPager.visibility = View.VISIBLE
    }


    override fun onNoInternetConnection() {
        super.onNoInternetConnection()

        val noConnectionHolder = binding!!.noConnection.noconnection

        // viewUtil fills the holder for the live content offline state. The pager is then hidden
        // until onInternetConnected shows it again.
        viewUtil.showNoConnection(NoConnectionState.LiveContentOfflineState, noConnectionHolder)
        binding!!.noConnection.noconnection.visibility = View.VISIBLE
        binding!!.viewPager.visibility = View.GONE
    }


    override val title: String?
        get() = getString(R.string.bottombar_menu_livecontent)


    override val dialogTag: String
        get() = "MAIN_LIVECONTENT"


    override fun showLiveContent(liveContent: List<LiveContentChannel>) {
        Timber.d("LiveContent -> showLivecontent: %s", liveContent)
        this@LiveContentFragment.liveContent = liveContent

        // A new adapter replaces any earlier one, so fragmentRefs starts empty and old page
        // references are no longer reached.
        this@LiveContentFragment.adapter = ChannelsAdapter(this, liveContent)

        val viewPager = binding!!.viewPager

        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager.adapter = this@LiveContentFragment.adapter
        // Keeps up to three pages on each side of the current one alive, so their web views are
        // not rebuilt on every switch.
        viewPager.offscreenPageLimit = 3

        if (this@LiveContentFragment.liveContent.size > 1) {
            setupTabs()

            tabLayout.visibility = View.VISIBLE

            // The pager is pushed below the tabs by their 48dp height. At a density of 3,
            // viewUtil.dpToPx would give a 144px top margin.
            val tabHeightInDp = 48f
            val tabHeightInPx = viewUtil.dpToPx(tabHeightInDp)
            val layoutParams = binding!!.viewPager.layoutParams as FrameLayout.LayoutParams
            layoutParams.topMargin = tabHeightInPx
            binding!!.viewPager.layoutParams = layoutParams
        }

        // If no channel matches channelId, the pager stays on its current item, which is page 0
        // for a new adapter.
        liveContent.forEachIndexed { index, channel ->
            this@LiveContentFragment.channelPositions[channel.id] = index

            if (channelId == channel.id) {
                viewPager.currentItem = index
            }
        }
    }

    override fun navigateToChannel(channelId: String?, anchor: String?) {
        if(channelId != null) {
            // Ids not in channelPositions, and a null id, are ignored.
            val position = channelPositions[channelId]

            if (position != null)  {
                if (binding!!.viewPager.currentItem != position) {
                    binding!!.viewPager.currentItem = position
                }

                // reload webview
                val fragment = adapter?.getFragmentAt(position)
                // The anchor is reloaded even when the page is already current. If the page's
                // fragment was not created or was collected, nothing is reloaded.
                fragment?.reloadForAnchor(anchor)
            }
        }
    }


    /**
     * Sets up the tabs of the channels.
     */
    private fun setupTabs() {
        // Detaching the previous mediator and clearing listeners lets setupTabs run again on a
        // later load without doubling tabs or listeners.
        tabLayoutMediator?.detach()
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(TabSelectionListener())
        tabLayoutMediator = TabLayoutMediator(tabLayout, binding!!.viewPager,
                TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                    val channel = liveContent[position]
                    val title = channel.description

                    tab.setCustomView(R.layout.tab_livecontent)
                    val tabBinding = tab.customView?.let { TabLivecontentBinding.bind(it) }

                    tabBinding?.title?.text = title
                })
        tabLayoutMediator?.attach()
    }

}

/**
 * Switches tab text between the selected and unselected colors, but only when the tab's custom
 * view is itself a TextView. Reselection does nothing.
 */
class TabSelectionListener : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if(tab != null && tab.customView != null) {
            val view = tab.customView

            if(view is TextView) {
                view.setTextColor(ContextCompat.getColor(view.context, R.color.toolbar_tab_text_selected))
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if(tab != null && tab.customView != null) {
            val view = tab.customView

            if(view is TextView) {
                view.setTextColor(ContextCompat.getColor(view.context, R.color.toolbar_tab_text))
            }
        }
    }

}
