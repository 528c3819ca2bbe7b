/*
 * Hosts a two-page ViewPager2, with ZalnoLorFragment at position 0 and BookmarksFragment at
 * position 1, and links it to a TabLayout that belongs to the activity and is looked up by id.
 * onViewCreated sets up the adapter and page callback, then the tab listener and mediator.
 * onDestroyView removes them again and hides the tabs. Page changes and this fragment's own show
 * and hide notifications go to the child for currentTab, which is found through the adapter's
 * getFragmentAt.
 */
package at.apa.pdfwlclient.ui.main.personal

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ui.binding.PersonalFragmentBinding
import app.ui.binding.SimpleTextBinding
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.main.MainBaseFragment
import at.apa.pdfwlclient.ui.main.personal.bookmarks.BookmarksFragment
import at.apa.pdfwlclient.ui.main.personal.zalnolor.ZalnoLorFragment
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.lang.ref.WeakReference
import timber.log.Timber

class PersonalFragment : MainBaseFragment() {

    private var binding: PersonalFragmentBinding? = null
    /**
     * Throws between onDestroyView and the next onCreateView, because binding is set to null
     * there.
     */
    private val getBinding get() = binding!!

    /**
     * Assigned only in onViewCreated, so onShowFragment or onHideFragment before that would throw.
     */
    private lateinit var tabLayout: TabLayout
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    private var tabLayoutMediator: TabLayoutMediator? = null
    private var pagerAdapter: ScreenSlidePagerAdapter? = null
    /**
     * Starts at 0, the page ViewPager2 shows first, so the first onPageSelected(0) changes nothing
     * and notifies no child.
     */
    private var currentTab: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PersonalFragmentBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The tab layout lives in the activity and outlives this view, so it is hidden here and
        // not destroyed.
        tabLayout.visibility = View.GONE
        // The callback and listener are removed while binding is still set, because getBinding is
        // used here. binding is set to null last.
        getBinding.personalViewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
        tabSelectedListener = null
        tabLayoutMediator?.detach()
        tabLayoutMediator = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pagerAdapter = ScreenSlidePagerAdapter(this)
        getBinding.personalViewPager.registerOnPageChangeCallback(pageChangeCallback)
        // With only two pages, this limit keeps both pages alive once created, so getFragmentAt
        // usually finds both.
        getBinding.personalViewPager.offscreenPageLimit = 2
        getBinding.personalViewPager.adapter = pagerAdapter

        val customTabView = requireActivity().findViewById<TabLayout>(R.id.tabLayout_personal)
        tabLayout = customTabView

        // Must come after the adapter is set: TabLayoutMediator.attach throws if the ViewPager2
        // has no adapter.
        setupTabLayout()
        setPagingEnabled(true)
    }

    fun resetBookmarksMode() {
        (pagerAdapter?.getFragmentAt(1) as BookmarksFragment?)?.run {
            startSync(false)
        }
    }

    fun setPagingEnabled(enabled: Boolean) {
        // Turns off swiping only; a tab tap still changes the page through the mediator.
        getBinding.personalViewPager.isUserInputEnabled = enabled
    }

    private fun setupTabLayout() {

        // Changes the text colour only when a tab's custom view is itself a TextView; other views
        // stay as they are.
        val listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.let { tabCustomView ->
                    if (tabCustomView is TextView) {
                        tabCustomView.setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.toolbar_tab_text_selected
                            )
                        )
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.let { tabCustomView ->
                    if (tabCustomView is TextView) {
                        tabCustomView.setTextColor(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.toolbar_tab_text
                            )
                        )
                    }
                }
            }
        }
        // Kept so onDestroyView removes this exact listener from the activity's tab layout;
        // otherwise each view recreation would add another one.
        tabSelectedListener = listener
        tabLayout.addOnTabSelectedListener(listener)

        tabLayoutMediator = TabLayoutMediator(tabLayout, getBinding.personalViewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            val tabName = when (position) {
                0 -> requireActivity().getString(R.string.zalnolor_tabpager_title)
                1 -> requireActivity().getString(R.string.bookmarks_tabpager_title)
                else -> ""
            }
            // Each tab inflates its own custom view, and the title goes into that view's textView.
            tab.setCustomView(R.layout.tab_personal)
            tab.customView?.let { tabCustomView ->
                SimpleTextBinding.bind(tabCustomView).run {
                    textView.text = tabName
                }
            }
        })
        // Builds one tab per page and keeps the tab selection and the current page in sync both
        // ways.
        tabLayoutMediator?.attach()


    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            Timber.v("## PersonalFragment -> OnPageChangeCallback onPageSelected: $position")
            // For example, a swipe from 0 to 1 sets currentTab to 1, hides ZalnoLorFragment and
            // shows BookmarksFragment. A repeated selection of the current page is ignored.
            if (position != currentTab) {
                currentTab = position
                when (currentTab) {
                    0 -> {
                        (pagerAdapter?.getFragmentAt(0) as ZalnoLorFragment?)?.onShowFragment()
                        (pagerAdapter?.getFragmentAt(1) as BookmarksFragment?)?.onHideFragment()
                    }

                    1 -> {
                        (pagerAdapter?.getFragmentAt(0) as ZalnoLorFragment?)?.onHideFragment()
                        (pagerAdapter?.getFragmentAt(1) as BookmarksFragment?)?.onShowFragment()
                    }
                }
            }
        }
    }

    override val dialogTag: String = "MAIN_PERSONAL"
    override val title: String? = ""

    /**
     * Notification to hide fragment. Calls callback to MainBaseFragment
     */
    override fun onHideFragment() {
        super.onHideFragment()
        // Only the child on the current page is notified; the other one was already hidden when
        // the page changed.
        when (currentTab) {
            0 -> (pagerAdapter?.getFragmentAt(0) as ZalnoLorFragment?)?.onHideFragment()
            1 -> (pagerAdapter?.getFragmentAt(1) as BookmarksFragment?)?.onHideFragment()
        }
        tabLayout.visibility = View.GONE
    }

    /**
     * Notification to show fragment. Calls callback to MainBaseFragment
     */
    override fun onShowFragment() {
        super.onShowFragment()
        // The tabs are made visible before the current child is told to show.
        tabLayout.visibility = View.VISIBLE
        when (currentTab) {
            0 -> (pagerAdapter?.getFragmentAt(0) as ZalnoLorFragment?)?.onShowFragment()
            1 -> (pagerAdapter?.getFragmentAt(1) as BookmarksFragment?)?.onShowFragment()
        }
    }

    inner class ScreenSlidePagerAdapter(parentFragment: Fragment) : FragmentStateAdapter(parentFragment) {
        /**
         * Holds weak references keyed by position, so the adapter does not keep pages alive after
         * FragmentStateAdapter removes them.
         */
        private val fragmentRefs = SparseArray<WeakReference<BaseFragment>>()

        /**
         * Each page's id is its position (0 or 1), which is the same key used in fragmentRefs.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun createFragment(position: Int): BaseFragment {
            // Position 0 is ZalnoLorFragment and any other position is BookmarksFragment. This
            // matches the tab titles and the casts used elsewhere.
            val fragment = if (position == 0) {
                ZalnoLorFragment.newInstance()
            } else {
                BookmarksFragment.newInstance()
            }
            Timber.v("## PersonalFragment -> ScreenSlidePagerAdapter createFragment position=$position, classInfo=${fragment.debugName}")
            // Saves the new page so getFragmentAt can find it without a fragment manager lookup.
            fragmentRefs.put(position, WeakReference(fragment))
            return fragment
        }

        override fun getItemCount(): Int = 2
        /**
         * An item counts as present when its id is a valid page position, including pages
         * restored from saved state without a call to createFragment.
         */
        override fun containsItem(itemId: Long): Boolean {
            // For example, ids 0 and 1 are present, while -1 and 2 are not.
            return itemId >= 0 && itemId < itemCount
        }

        /**
         * Returns null when the page has not been created or restored yet.
         * Callers cast with `as X?`, so a null passes through as a no-op.
         */
        fun getFragmentAt(position: Int): BaseFragment? {
            // If the weak reference is missing or cleared, this falls back to
            // FragmentStateAdapter's tag "f" plus the item id. Because getItemId returns the
            // position, that tag finds pages the fragment manager restored without calling
            // createFragment.
            return fragmentRefs[position]?.get()
                ?: this@PersonalFragment.childFragmentManager.findFragmentByTag("f$position") as BaseFragment?
        }
    }

    companion object {
        /**
         * Takes no arguments; all state is set up later in the lifecycle methods.
         */
        fun newInstance() = PersonalFragment()
    }
}
