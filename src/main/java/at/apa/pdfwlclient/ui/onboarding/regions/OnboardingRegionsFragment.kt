/*
 * Lets the user pick a region during onboarding, implementing RegionSelectionView for the injected
 * RegionsFragmentPresenter. onViewCreated attaches the view, hides the list and asks the presenter
 * to load regions. showRegionGroups then records any pre-selected region, builds the list through
 * the presenter and reveals it when online. Choosing a region through showSelectedRegion stores
 * it, clears the reshow-regions preference, shows the progress bar and sends the region to the
 * backend when connected. It also logs a RegionChange stats event and resets the activity's swipe
 * direction, while hideProgress restores the list. The connectivity callbacks swap the list for a
 * no-connection view.
 */
package at.apa.pdfwlclient.ui.onboarding.regions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import at.apa.pdfwlclient.data.model.api.Region
import at.apa.pdfwlclient.data.model.api.RegionGroupWithRegions
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.ui.onboarding.OnboardingActivity
import app.ui.binding.OnboardingRegionBinding
import app.config.PreferencesHelper
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.region.RegionSelectionView
import app.region.RegionsFragmentPresenter
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperRegionChange
import app.util.NoConnectionState
import timber.log.Timber

/**
 * Lets the user choose his regions
 */
class OnboardingRegionsFragment : BaseFragment(), RegionSelectionView {
    companion object {
        fun newInstance(): OnboardingRegionsFragment {
            return OnboardingRegionsFragment()
        }
    }

    @Inject
    lateinit var regionsFragmentPresenter: RegionsFragmentPresenter

    @Inject
    lateinit var statsManager: StatsManager

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    private var viewBinding: OnboardingRegionBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; anywhere else the !! throws a
     * NullPointerException.
     */
    private val binding get() = viewBinding!!

    /**
     * Null until showRegionGroups finds a flagged region or showSelectedRegion is called;
     * hasSelectedRegion reports whether it is set.
     */
    private var selectedRegion: Region? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = OnboardingRegionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached only when the fragment itself is destroyed, not in
        // onDestroyView, while attachView runs in every onViewCreated.
        regionsFragmentPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        regionsFragmentPresenter.attachView(this)
        // INVISIBLE keeps the list's layout space while it waits for regions; showRegionGroups or
        // onInternetConnected makes it visible.
        binding.regionRecyclerView.visibility = View.INVISIBLE
        regionsFragmentPresenter.loadRegions()
    }

    fun scrollRegionsList() {
        // Scrolls down one pixel and back up again, so the list ends where it started when there
        // is room to scroll.
        binding.regionRecyclerView.scrollBy(0, 1)
        binding.regionRecyclerView.scrollBy(0, -1)
    }

    override fun showSelectedRegion(selectedRegion: Region) {
        this.selectedRegion = selectedRegion
        Timber.i("Onboarding ->  new selected region: $selectedRegion")

        // Once a region has been chosen, the region screen is marked as not needing to be shown
        // again.
        preferencesHelper.reshowRegionsScreen = false
        // The list stays hidden behind the progress bar until hideProgress is called.
        binding.regionRecyclerView.visibility = View.INVISIBLE
        binding.progressBar.visibility = View.VISIBLE

        sendSelectedRegionToBackend()

        statsManager.logEvent(
            StatsWrapperRegionChange(
                StatsEventType.RegionChange, selectedRegion.getShortCut()
            )
        )

        (requireActivity() as OnboardingActivity).resetSwipeDirection()
    }

    override fun hideProgress() {
        binding.regionRecyclerView.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
    }

    override fun showRegionGroups(regionGroupsWithRegions: List<RegionGroupWithRegions>) {
        // If several regions are flagged isSelected, the last one in group order and then region
        // order wins.
        regionGroupsWithRegions.forEach {
            it.regions.forEach { region ->
                if (region.isSelected) {
                    selectedRegion = region
                    Timber.i("Onboarding ->  new selected region: $selectedRegion")
                }
            }
        }
        // Passes null as the shortcut when no region is flagged.
        regionsFragmentPresenter.setupRecyclerView(
            binding.regionRecyclerView, regionGroupsWithRegions, selectedRegion?.getShortCut()
        )
        // When offline the list stays hidden; onInternetConnected reveals it later.
        if (isConnected) {
            binding.regionRecyclerView.visibility = View.VISIBLE
        }
    }

    override fun showEmptyState() {
        binding.regionRecyclerView.visibility = View.INVISIBLE
    }

    override fun onInternetConnected() {
        super.onInternetConnected()
        // Reconnecting shows the list again even if no regions have been loaded yet.
        binding.regionRecyclerView.visibility = View.VISIBLE
        binding.noConnectionBinding.noConnection.visibility = View.GONE
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        with(binding) {
            // Fills the no-connection view with the onboarding offline state before making it
            // visible.
            viewUtil.showNoConnection(
                NoConnectionState.OnboardingRegionOfflineState, noConnectionBinding.noConnection
            )
            noConnectionBinding.noConnection.visibility = View.VISIBLE
            regionRecyclerView.visibility = View.INVISIBLE
        }
    }

    /**
     * Sends the selected region to the backend
     */
    private fun sendSelectedRegionToBackend() {
        Timber.i("Onboarding -> sendSelectedRegionToBackend")

        // When offline nothing is sent, and nothing in this fragment retries later.
        if (isConnected) {
            // Copying into a local val lets the null check smart-cast and fixes which region the
            // coroutine sends, even if selectedRegion changes before it runs.
            val copyRegion: Region? = selectedRegion
            if (copyRegion == null) {
                Timber.d("Onboarding -> No region selected, do not send selectedRegion to backend")
            } else {
                // lifecycleScope cancels the coroutine when the fragment is destroyed, so a send
                // still in flight at that point is abandoned.
                lifecycleScope.launch {
                    regionsFragmentPresenter.sendRegionToBackend(copyRegion)
                }
            }
        }
    }

    /**
     * Public reload hook that makes the same presenter call as onViewCreated.
     */
    fun loadRegions() = regionsFragmentPresenter.loadRegions()

    fun hasSelectedRegion(): Boolean {
        return selectedRegion != null
    }
}
