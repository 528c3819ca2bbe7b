/*
 * Loads region groups from the local database, shows them as expandable rows of region chips in a
 * RecyclerView, and sends a chosen region to the backend. loadRegions hands the loaded list to the
 * view through showRegionGroups, and setupRecyclerView builds a RegionAdapter from a list and the
 * selected shortcut. Selection and expansion are kept as mutable flags on the model objects:
 * Region.isSelected and RegionGroup.isExpanded are changed by the adapter and read back each time
 * a row is bound. A chip click updates these flags, redraws the affected rows and reports the
 * region to the view. sendRegionToBackend then calls updateDevice, and on success saves the
 * shortcut locally.
 */
package app.region

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import at.apa.pdfwlclient.data.model.api.Device
import at.apa.pdfwlclient.data.model.api.Region
import at.apa.pdfwlclient.data.model.api.RegionGroup
import at.apa.pdfwlclient.data.model.api.RegionGroupWithRegions
import at.apa.pdfwlclient.data.remote.NetworkResult
import at.apa.pdfwlclient.data.remote.RetrofitException
import at.apa.pdfwlclient.ui.BasePresenter
import at.apa.pdfwlclient.ui.onboarding.regions.OnboardingRegionsFragment
import at.apa.pdfwlclient.ui.regions.RegionsFragment
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.stats.StatsManager
import app.audio.bus.StringMessageBus
import app.util.DisposableUtils
import app.datamanager.DataManager
import com.google.android.material.shape.ShapeAppearanceModel
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Serves both RegionsFragment and OnboardingRegionsFragment; several styling and messaging steps
 * check the view's concrete type to decide what to do.
 */
class RegionsFragmentPresenter(
    private val dataManager: DataManager,
    private val rxStringMessageBus: StringMessageBus,
    private val statsManager: StatsManager
) : BasePresenter<RegionSelectionView>() {
    /**
     * Holds the current region-loading subscription so a repeated loadRegions can cancel the
     * earlier one before starting a new one.
     */
    private var disposable: Disposable? = null
    fun loadRegions() {
        // With no attached view, nothing is loaded and no loading indicator is shown.
        if (!isViewAttached) return
        view?.showLoading()
        // Disposing first keeps two loads from both delivering results to the view.
        DisposableUtils.dispose(disposable)
        // The database query runs on the io scheduler, and results arrive on the main thread
        // because they update the view.
        disposable =
            dataManager.databaseHelper.getAllRegionGroupsWithRegions().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe({ response ->
                    view?.showRegionGroups(response)
                    view?.hideLoading()
                }) { exception ->
                    view?.showEmptyState()
                    view?.hideLoading()
                    if (exception is RetrofitException) {
                        val parsedServerError =
                            dataManager.apaExceptionHandler.parseError(exception)
                        view?.showError("There was an error: getRegions: $parsedServerError")
                    }
                }
        // The subscription is also added to subscriptions when that container is non-null;
        // otherwise only the disposable field tracks it.
        disposable?.let { subscriptions?.add(it) }
    }

    fun setupRecyclerView(
        recyclerView: RecyclerView,
        regionGroupsWithRegions: List<RegionGroupWithRegions>,
        selectedRegionShortCut: String?
    ) {
        // A fresh adapter is made on every call, and bindRegions marks the selected region and
        // expands its group before the adapter is attached.
        val regionAdapter = RegionAdapter()
        regionAdapter.bindRegions(regionGroupsWithRegions, selectedRegionShortCut)
        (recyclerView.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        recyclerView.layoutManager =
            LinearLayoutManager(view?.provideContext())
        recyclerView.adapter = regionAdapter
        // Items only change content, never the list's own size, so fixed size is declared.
        recyclerView.setHasFixedSize(true)
        // Scrolls to the group holding the preselected region, or to the adapter's last
        // selectedPosition, which starts at 0, when nothing matched.
        recyclerView.scrollToPosition(regionAdapter.selectedPosition)
    }

    /**
     * Runs in the caller's coroutine context; only the view calls are moved to the Main
     * dispatcher, while updateDevice and the database save stay on the caller's dispatcher.
     */
    suspend fun sendRegionToBackend(region: Region) {
        if (!isViewAttached) return
        withContext(Dispatchers.Main) {
            view?.showLoading()
        }
        // The only field set on the device object passed to updateDevice is the region shortcut.
        val device = Device("")
        device.setRegion(region.shortCut)
        val result = dataManager.updateDevice(device)
        if (result is NetworkResult.Success) {
            Timber.v("sentRegionToBackend: ${region.shortCut}")
            // The region is stored locally only after the backend call succeeds.
            dataManager.databaseHelper.saveSelectedRegion(region.shortCut)

            // The region-changed message is broadcast only from the settings screen, not during
            // onboarding.
            if (view is RegionsFragment) {
                rxStringMessageBus.send("MESSAGE_REGIONCHANGED")
            }
        }
        // As in loadRegions, only a RetrofitException turns into a message for the user.
        if (result is NetworkResult.Error) {
            withContext(Dispatchers.Main) {
                val exception = result.error
                if (exception is RetrofitException) {
                    val parsedServerError = dataManager.apaExceptionHandler.parseError(exception)
                    view?.showError("There was an error: sendRegionToBackend: $parsedServerError")
                }
            }
        }
        // Runs after both success and error, so the indicator is dismissed either way.
        withContext(Dispatchers.Main) {
            view?.hideProgress()
        }
    }

    /**
     * An inner class, so that it and its holders can read the presenter's view to choose styles
     * and report selections.
     */
    inner class RegionAdapter : RecyclerView.Adapter<RegionAdapter.RegionViewHolder>() {
        private var regionGroups: List<RegionGroupWithRegions> = listOf()
        private var primarySelectedShortCut: String? = null
        /**
         * Index of the group row that holds the selected region; the holder updates it after each
         * chip click so that the old row can be redrawn.
         */
        var selectedPosition = 0
            private set

        fun bindRegions(
            regionGroupsWithRegions: List<RegionGroupWithRegions>,
            selectedRegionShortCut: String?
        ) {

            this.regionGroups = regionGroupsWithRegions
            this.primarySelectedShortCut = selectedRegionShortCut
            // Example: for groups [A:{x,y}, B:{z}] with selected "z", region z is marked, B is
            // expanded and selectedPosition becomes 1.
            var regionGroupCounter = 0
            for (regionGroupWithRegions in regionGroupsWithRegions) {
                val regionGroup: RegionGroup = regionGroupWithRegions.regionGroup
                val regions = regionGroupWithRegions.regions
                for (region in regions) {
                    if (region.shortCut == primarySelectedShortCut) {
                        region.isSelected = true
                        regionGroup.isExpanded = true
                        selectedPosition = regionGroupCounter
                        // This break ends only the scan of the current group's regions. Later
                        // groups are still checked, so if the shortcut appears in two groups, the
                        // last one's index wins.
                        break
                    }
                }
                regionGroupCounter++
            }
        }

        override fun getItemCount(): Int {
            return this.regionGroups.size
        }

        override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
            val regionGroupWithRegions = regionGroups[position]
            holder.bind(regionGroupWithRegions, position)
            // A click anywhere on the row toggles the group, and the chips set their own listeners
            // for selection.
            holder.itemView.setOnClickListener {
                toggleExpanded(regionGroupWithRegions, this, position, it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_region, parent, false)
            return RegionViewHolder(view)
        }

        /**
         * Flips the group's flag and rebinds its row; bind reads the flag to pick the icon and
         * chip visibility.
         */
        private fun toggleExpanded(
            regionGroupWithRegions: RegionGroupWithRegions,
            regionAdapter: RegionAdapter,
            position: Int,
            view: View
        ) {
            val regionGroup = regionGroupWithRegions.regionGroup
            val isExpanded = regionGroup.isExpanded
            regionGroup.isExpanded = !isExpanded
            regionAdapter.notifyItemChanged(position)
        }

        inner class RegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val regionGroupTitle: TextView = itemView.findViewById(R.id.region_header)
            private val regionChipGroup: LinearLayout = itemView.findViewById(R.id.region_chipgroup)
            private val regionHeaderGroup: ConstraintLayout = itemView.findViewById(R.id.region_headergroup)
            private val regionExpandIcon: ImageView = itemView.findViewById(R.id.region_expandbutton)
            /**
             * Both icons are created once per holder and swapped on each bind, so no drawable is
             * built during scrolling.
             */
            private val regionExpandIconExpanded: Drawable? = VectorDrawableCompat.create(
                itemView.context.resources,
                R.drawable.ic_expand_less_black_24dp,
                null
            )
            private val regionExpandIconCollapsed: Drawable? = VectorDrawableCompat.create(
                itemView.context.resources,
                R.drawable.ic_expand_more_black_24dp,
                null
            )

            /**
             * Order matters: the flags are updated, the clicked row is redrawn, then the row at
             * the old selectedPosition is redrawn so its chip loses the selected style, and only
             * then is the new position recorded. Example: the selection is in row 0 and a chip in
             * row 2 is clicked, so rows 2 and 0 are rebound and selectedPosition becomes 2. A
             * click within the same row notifies that row twice.
             */
            private fun onRegionChipClick(
                region: Region,
                regionAdapter: RegionAdapter,
                position: Int,
                presenter: RegionsFragmentPresenter,
                it: View
            ) {
                updateSelection(region.shortCut)
                regionAdapter.notifyItemChanged(position)
                regionAdapter.notifyItemChanged(regionAdapter.selectedPosition)
                regionAdapter.selectedPosition = position
                presenter.view?.showSelectedRegion(region)
                // Records the shortcut as an analytics user property; nothing is sent to the
                // backend from here.
                presenter.statsManager.setUserProperty("region", region.shortCut)
            }

            @SuppressLint("CheckResult")
            fun bind(regionGroup: RegionGroupWithRegions, position: Int) {
                val isExpanded = regionGroup.regionGroup.isExpanded
                // The header and expand toggle appear only when there is more than one group; a
                // single group always shows its chips with the header hidden.
                if (regionGroups.size > 1) {
                    regionGroupTitle.text = regionGroup.regionGroup.name
                    if (isExpanded) {
                        regionExpandIcon.setImageDrawable(regionExpandIconExpanded)
                    } else {
                        regionExpandIcon.setImageDrawable(regionExpandIconCollapsed)
                    }
                    if (view is RegionsFragment) {
                        regionGroupTitle.setTextAppearance(R.style.CustomFont_Region_RegionGroup_Text)
                        regionExpandIcon.setColorFilter(
                            ContextCompat.getColor(
                                regionExpandIcon.context,
                                R.color.region_regiongroup_text
                            )
                        )
                    } else if (view is OnboardingRegionsFragment) {
                        regionGroupTitle.setTextAppearance(R.style.CustomFont_Onboarding_RegionGroup_Text)
                        regionExpandIcon.setColorFilter(
                            ContextCompat.getColor(
                                regionExpandIcon.context,
                                R.color.onboarding_region_regiongroup_text
                            )
                        )
                    }
                    // Apply the chip group visibility after a short delay
                    Single.just(isExpanded).delay(50L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { expanded ->
                            regionChipGroup.visibility = if (expanded) View.VISIBLE else View.GONE
                        }
                } else { // At most one region group -> show the chips without a header
                    regionChipGroup.visibility = View.VISIBLE
                    regionHeaderGroup.visibility = View.GONE
                }
                // Chips are rebuilt on every bind, so the old ones are removed first; each chip
                // goes in its own ChipGroup inside the LinearLayout.
                regionChipGroup.removeAllViews()
                regionGroup.regions.iterator().forEach { region ->
                    val chipGroup = ChipGroup(regionChipGroup.context)
                    chipGroup.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    chipGroup.setPadding(0, 0, 0, 0)
                    val chip = Chip(regionChipGroup.context)
                    chip.text = region.name
                    chip.contentDescription = region.name
                    chip.chipStrokeWidth = 2.0f
                    chip.shapeAppearanceModel = ShapeAppearanceModel().withCornerSize(32.0f)
                    chip.isClickable = true
                    chip.isCheckable = true
                    chip.isCheckedIconVisible = false
                    // The click uses the row position captured at this bind, which stays current
                    // because every selection or toggle rebinds the row.
                    chip.setOnClickListener { it ->
                        onRegionChipClick(region, this@RegionAdapter, position, this@RegionsFragmentPresenter, it)
                    }
                    // The style follows the model flag that bindRegions or updateSelection set,
                    // not the chip's own checked state.
                    styleChip(chip, region.isSelected)
                    chipGroup.addView(chip)
                    this.regionChipGroup.addView(chipGroup)
                }
            }

            /**
             * Sets chip.isSelected for every view, but colours and text style are set only for the
             * two known fragment types; any other view type keeps the chip's defaults.
             */
            private fun styleChip(
                chip: Chip,
                selected: Boolean,
            ) {
                if (selected) {
                    chip.isSelected = true
                    if (view is RegionsFragment) {
                        chip.setChipStrokeColorResource(R.color.region_chip_stroke_selected)
                        chip.setChipBackgroundColorResource(R.color.region_chip_bg_selected)
                        chip.setTextAppearanceResource(R.style.RegionChipTextStyle_Selected)
                    } else if (view is OnboardingRegionsFragment) {
                        chip.setChipStrokeColorResource(R.color.onboarding_region_chip_stroke_selected)
                        chip.setChipBackgroundColorResource(R.color.onboarding_region_chip_bg_selected)
                        chip.setTextAppearanceResource(R.style.OnboardingRegionChipTextStyle_Selected)
                    }
                } else {
                    chip.isSelected = false
                    if (view is RegionsFragment) {
                        chip.setChipStrokeColorResource(R.color.region_chip_stroke_unselected)
                        chip.setChipBackgroundColorResource(R.color.region_chip_bg_unselected)
                        chip.setTextAppearanceResource(R.style.RegionChipTextStyle_Unselected)
                    } else if (view is OnboardingRegionsFragment) {
                        chip.setChipStrokeColorResource(R.color.onboarding_region_chip_stroke_unselected)
                        chip.setChipBackgroundColorResource(R.color.onboarding_region_chip_bg_unselected)
                        chip.setTextAppearanceResource(R.style.OnboardingRegionChipTextStyle_Unselected)
                    }
                }
            }

            /**
             * Clears the flag on every region in all groups and then marks each one whose shortcut
             * matches, so a selection from an earlier bind is never left over.
             */
            private fun updateSelection(selectedRegionShortCut: String) {
                for (regionGroupWithRegions in regionGroups) {
                    val regions = regionGroupWithRegions.regions
                    for (region in regions) {
                        region.isSelected = false //Unselect all regions
                        if (region.shortCut == selectedRegionShortCut) {
                            region.isSelected = true
                        }
                    }
                }
            }


        }
    }
}
