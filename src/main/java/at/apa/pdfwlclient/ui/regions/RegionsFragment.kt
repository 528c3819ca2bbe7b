/*
 * Lets the user pick a region. The presenter loads region groups, builds the list and reports a
 * pick through showSelectedRegion. The one piece of local state is selectedRegion: it is preset
 * from the loaded data's isSelected flag, then replaced by the user's pick. The back press, the
 * next button and RegionsActivity's up arrow all leave only when it is set. Visibility of the list
 * and the next button is switched by the loading, selection and connectivity callbacks, and stats
 * events are logged on resume and on each pick.
 */
package at.apa.pdfwlclient.ui.regions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import app.region.RegionSelectionView
import app.region.RegionsFragmentPresenter
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.stats.StatsWrapperRegionChange
import app.ui.binding.RegionsFragmentBinding
import app.util.NoConnectionState
import at.apa.pdfwlclient.data.model.api.Region
import at.apa.pdfwlclient.data.model.api.RegionGroupWithRegions
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.whitelabel.R
import kotlinx.coroutines.launch
import javax.inject.Inject
import timber.log.Timber

class RegionsFragment : BaseFragment(), RegionSelectionView {

    @Inject
    lateinit var regionsFragmentPresenter: RegionsFragmentPresenter
    @Inject
    lateinit var statsManager: StatsManager
    private var _binding: RegionsFragmentBinding? = null
    private val binding get() = _binding!!
    /**
     * Null until the loaded data marks a region as selected or the user picks one.
     */
    private var selectedRegion: Region? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)
        setHasOptionsMenu(false)
        // Attached in onCreate, before loadRegions runs in onViewCreated, and detached in
        // onDestroy.
        regionsFragmentPresenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = RegionsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        regionsFragmentPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs another RegionSelect event.
        statsManager.logEvent(StatsEvent(StatsEventType.RegionSelect))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is always enabled, so every back press comes here. With no region chosen it
        // shows a snackbar instead of closing the activity.
        requireActivity().onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (hasSelectedRegion()) {
                    requireActivity().finish()
                } else {
                    showSnackbar(R.string.region_selection_needed)
                }
            }
        })
        // Stays hidden until region data arrives and connectivity is confirmed.
        binding.regionRecyclerview.visibility = View.INVISIBLE
        regionsFragmentPresenter.loadRegions()
    }

    override fun showRegionGroups(regionGroupsWithRegions: List<RegionGroupWithRegions>) {
        // If several regions are flagged as selected, the last one in group order wins.
        for (regionGroup in regionGroupsWithRegions) {
            for (region in regionGroup.regions) {
                if (region.isSelected) {
                    selectedRegion = region
                }
            }
        }

        // Passes the preset region's shortCut, or null when none is flagged.
        regionsFragmentPresenter.setupRecyclerView(binding.regionRecyclerview, regionGroupsWithRegions, selectedRegion?.shortCut)
        binding.regionNext.setOnClickListener {
            selectedRegion?.let { requireActivity().finish() } ?: showSnackbar(R.string.region_selection_needed)
        }
        binding.regionNext.requestFocus()

        // While offline the list stays hidden; onInternetConnected shows it later.
        if (isConnected()) {
            binding.regionRecyclerview.visibility = View.VISIBLE
        }
    }

    override fun showSelectedRegion(selectedRegion: Region) {
        this.selectedRegion = selectedRegion
        Timber.d("Onboarding -> new selected region: ${this.selectedRegion}")
        // The backend call runs in the fragment's lifecycle scope and is cancelled when that scope
        // ends. The local selection is already set whatever the call's outcome.
        lifecycleScope.launch {
            regionsFragmentPresenter.sendRegionToBackend(selectedRegion)
        }
        // Both views are hidden after a pick; hideProgress or onInternetConnected shows them
        // again.
        binding.regionRecyclerview.visibility = View.INVISIBLE
        binding.regionNext.visibility = View.INVISIBLE

        // Records the change with the new region's shortCut.
        statsManager.logEvent(StatsWrapperRegionChange(StatsEventType.RegionChange, selectedRegion.shortCut))
    }

    override fun showEmptyState() {
        binding.regionRecyclerview.visibility = View.INVISIBLE
    }

    override fun hideProgress() {
        hideLoading()
        // Hiding the loading indicator also shows the list and the next button again.
        binding.regionRecyclerview.visibility = View.VISIBLE
        binding.regionNext.visibility = View.VISIBLE
    }

    /**
     * Queried by the back handler, the next button and RegionsActivity's up arrow.
     */
    fun hasSelectedRegion(): Boolean {
        return (selectedRegion != null)
    }

    // Internet connection handling
    override fun onInternetConnected() {
        super.onInternetConnected()
        binding.noConnectionLayout.noconnection.visibility = View.GONE
        binding.regionRecyclerview.visibility = View.VISIBLE
        binding.regionNext.visibility = View.VISIBLE
    }

    override fun onNoInternetConnection() {
        super.onNoInternetConnection()
        // Shows the offline state in the no-connection layout and hides the list and button;
        // onInternetConnected reverses all three.
        viewUtil.showNoConnection(NoConnectionState.RegionOfflineState, binding.noConnectionLayout.noconnection)
        binding.noConnectionLayout.noconnection.visibility = View.VISIBLE
        binding.regionRecyclerview.visibility = View.INVISIBLE
        binding.regionNext.visibility = View.INVISIBLE
    }

    companion object {

        fun newInstance(): RegionsFragment {
            return RegionsFragment()
        }
    }
}
