/*
 * Presents a bottom-sheet filter for search results, where the user picks a time range from preset
 * chips or a date-range picker and, when the app config enables regions, one or more regions.
 * newInstance stores the regions, a current filter, a default filter and a publication interval in
 * the arguments; configureDialog reads them back, binds the view and calls setupDialogContent,
 * which wires every control. Each control edits a private copy of the current filter, which OK
 * hands to SearchActivity.applyFilter. Reset rebuilds that copy from the default filter and runs
 * setupDialogContent again, so that method must tolerate repeated calls.
 */
package at.apa.pdfwlclient.ui.search

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.util.Pair
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.data.model.api.RegionGroupWithRegions
import at.apa.pdfwlclient.ui.BaseBottomSheetDialogFragment
import at.apa.pdfwlclient.ui.search.RegionAdapter.RegionItem
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.snackbar.Snackbar
import app.config.AppConfig
import app.ui.binding.FilterDialogBinding
import java.io.Serializable
import java.time.LocalDate
import java.time.ZoneOffset
import javax.inject.Inject
import app.search.CurrentFilter
import app.search.SearchPeriod
import app.util.DateUtil
import app.util.ViewUtils
import app.util.startOfDayEpochMillis
import app.util.toEpochMillis
import timber.log.Timber

class SearchFilterBottomSheetFragment : BaseBottomSheetDialogFragment() {

    @Inject
    lateinit var viewUtil: ViewUtils
    @Inject
    lateinit var dateUtil: DateUtil
    @Inject
    lateinit var assetsHelper: AppConfig

    private var _binding: FilterDialogBinding? = null
    /**
     * Valid only between configureDialog and onDestroyView; any access outside that window throws
     * because of the non-null assertion.
     */
    private val binding get() = _binding!!
    // prevents showing this dialog a second time while it is already added
    private var dialogShown = false
    /**
     * Created only when regions are enabled, so it stays null otherwise.
     */
    private var regionAdapter: RegionAdapter? = null
    /**
     * Working filter that chips, the date picker and region clicks replace or mutate; only the OK
     * button passes it on.
     */
    private var currentFilter: CurrentFilter? = null
    /**
     * Source for the reset button, which copies it rather than using it directly.
     */
    private var defaultFilter: CurrentFilter? = null
    private var regionGroups: List<RegionGroupWithRegions>? = null
    /**
     * Kept so a repeated setupDialogContent can remove the previous decoration before adding a new
     * one; otherwise the margins would stack.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Null only when the fragment has no arguments; a missing key reads as 0, which hides no chip.
     */
    private var publicationInterval: Int? = null


    override val layoutResId: Int = R.layout.dialog_bottomsheet_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The injected helpers are used in configureDialog, so injection has to happen here,
        // before the view is set up.
        getFragmentComponent().inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the flag lets showIfNotShown open the sheet again after it has been closed.
        dialogShown = false
        _binding = null
    }

    /**
     * Arguments are read again on every call, so the working filter starts from the value passed
     * to newInstance each time the view is built.
     */
    @SuppressLint("SetTextI18n")
    override fun configureDialog(dialog: Dialog, view: View) {
        Timber.i( "Search -> onDialogSetup ${javaClass.simpleName}")
        // retrieve bundle arguments
        currentFilter = arguments?.getSerializable(BUNDLE_CURRENTFILTER) as CurrentFilter?
        defaultFilter = arguments?.getSerializable(BUNDLE_DEFAULTFILTER) as CurrentFilter?
        regionGroups = arguments?.getSerializable(BUNDLE_REGIONS) as List<RegionGroupWithRegions>?
        publicationInterval = arguments?.getInt(BUNDLE_PUBLICATIONINTERVAL)
        Timber.d("Search -> onDialogSetup -> currentFilter = $currentFilter, defaultFilter = $defaultFilter, regionsList = $regionGroups, publicationInterval=$publicationInterval")

        // Initialize binding
        _binding = FilterDialogBinding.bind(view)

        // Setup dialog content
        setupDialogContent(dialog, view)
    }

    /**
     * The flag is set before show, so a second call in the same frame is also rejected; it is
     * cleared only in onDestroyView.
     */
    fun showIfNotShown(fragmentManager: FragmentManager) {
        Timber.i("Search -> initDialogFragment ${javaClass.simpleName}")
        if (!dialogShown) {
            dialogShown = true
            val tag = "SearchFilterBottomSheetFragment_FLAG"
            this.show(fragmentManager, tag)
        } else {
            Timber.w("Search -> initDialogFragment: already added, do not open second bottomSheet...")
        }
    }

    private fun updateTimeRangeChips() {
        // hide time range chips depending on the publication interval
        publicationInterval?.let {
            // Longer intervals hide more of the short presets; for example, 45 falls in 31..90 and
            // hides last week and last month. Any value of 7 or less hides nothing.
            when (it) {
                in 8..30 -> binding.timerangeLastWeek.visibility = View.GONE
                in 31..90 -> {
                    binding.timerangeLastWeek.visibility = View.GONE
                    binding.timerangeLastMonth.visibility = View.GONE
                }
                in 91..Int.MAX_VALUE -> {
                    binding.timerangeLastWeek.visibility = View.GONE
                    binding.timerangeLastMonth.visibility = View.GONE
                    binding.timerangeLastQuartal.visibility = View.GONE
                }
            }
        }

        // Presets are recognised by comparing the stored period with the localized label strings.
        // Any other value, including null or the "from - to" text written by the date picker,
        // selects the own-range chip and shows its description.
        when (currentFilter?.searchPeriod) {
            requireActivity().getString(R.string.search_filter_timerange_lastweek) -> {
                binding.timerangeLastWeek.isChecked = true
            }
            requireActivity().getString(R.string.search_filter_timerange_lastmonth) -> {
                binding.timerangeLastMonth.isChecked = true
            }
            requireActivity().getString(R.string.search_filter_timerange_lastquartal) -> {
                binding.timerangeLastQuartal.isChecked = true
            }
            requireActivity().getString(R.string.search_filter_timerange_lastyear) -> {
                binding.timerangeLastYear.isChecked = true
            }
            requireActivity().getString(R.string.search_filter_timerange_everything) -> {
                binding.timerangeEverything.isChecked = true
            }
            else -> {
                binding.ownRange.isChecked = true
                showOwnRangeDescription()
            }
        }
    }

    /**
     * Does nothing when there is no working filter; otherwise it shows the filter's from and to
     * dates in the description text.
     */
    private fun showOwnRangeDescription() {
        currentFilter?.let {
            binding.timerangeOwnrangeDescription.text =
                getString(
                    R.string.search_filter_timerange_ownrange_description,
                    dateUtil.formatMpsDate(it.dateFrom),
                    dateUtil.formatMpsDate(it.dateTo))
            binding.timerangeOwnrangeDescription.visibility = View.VISIBLE
        }
    }

    /**
     * The range always ends today in DateUtil.zone. The start comes from java.time arithmetic, so
     * a day-31 date minus one month lands on the last day of the shorter month.
     */
    private fun calculateSearchTimePeriods(period: SearchPeriod): Pair<LocalDate, LocalDate> {
        Timber.d("Search -> calculateSearchTimePeriods")
        val dateTo: LocalDate = LocalDate.now(DateUtil.zone)
        val dateFrom = when (period) {
            SearchPeriod.LAST_WEEK -> { LocalDate.now(DateUtil.zone).minusWeeks(1) }
            SearchPeriod.LAST_MONTH -> { LocalDate.now(DateUtil.zone).minusMonths(1) }
            SearchPeriod.LAST_QUARTER -> { LocalDate.now(DateUtil.zone).minusMonths(3) }
            SearchPeriod.LAST_YEAR -> { LocalDate.now(DateUtil.zone).minusYears(1) }
            // For ALL, the range starts at the filter's oldest possible date, or at today when
            // there is no filter, giving a one-day range.
            SearchPeriod.ALL -> { currentFilter?.oldestPossibleDate ?: LocalDate.now(DateUtil.zone) }
        }
        return Pair(dateFrom, dateTo)
    }

    /**
     * Replaces the filter with a copy, keeping its regions list instance; nothing changes when
     * currentFilter is null.
     */
    private fun changeCurrentFilterDates(dates: Pair<LocalDate, LocalDate>, searchPeriod: String) {
        currentFilter = currentFilter?.copy(searchPeriod = searchPeriod, dateFrom = dates.first, dateTo = dates.second)
        Timber.d("Search -> Filter -> changeCurrentFilterDates: $currentFilter")
    }

    private fun openDateRangePicker() {
        currentFilter?.let {
            // The picker spans from the oldest possible date to the filter's current end date, so
            // after a custom range is chosen, later picks cannot go past that range's end.
            val constraintsBuilder =
                CalendarConstraints.Builder()
                    .setStart(
                        toEpochMillis(it.oldestPossibleDate.atStartOfDay(ZoneOffset.UTC))
                    )
                    .setEnd(startOfDayEpochMillis(it.dateTo))
                    .setValidator(DateValidatorPointBackward.before(startOfDayEpochMillis(it.dateTo)))
            // The current from and to dates are preselected so the picker opens on the range
            // already in use.
            val datePicker: MaterialDatePicker<Pair<Long, Long>> =
                MaterialDatePicker.Builder.dateRangePicker()
                    .setCalendarConstraints(constraintsBuilder.build())
                    .setTitleText(R.string.search_filter_timerange_pickerheader)
                    .setSelection(
                        Pair(
                            startOfDayEpochMillis(it.dateFrom),
                            startOfDayEpochMillis(it.dateTo)
                        )
                    )
                    .setTheme(R.style.ThemeOverlay_App_DatePicker)
                    .build()

            // The selection holds UTC start-of-day millis; each is turned back into a LocalDate,
            // and the range is saved only when both ends are present.
            datePicker.addOnPositiveButtonClickListener { selection ->
                Timber.d("Search -> Filter -> datePicker.selection=$selection")
                selection.first?.let { from ->
                    selection.second?.let { to ->
                        val localDateFrom: LocalDate = dateUtil.getUtcLocalDateFromMillis(from)
                        val dateFrom = dateUtil.formatMpsDate(localDateFrom)
                        val localDateTo: LocalDate = dateUtil.getUtcLocalDateFromMillis(to)
                        val dateTo = dateUtil.formatMpsDate(localDateTo)
                        // The period label becomes the formatted "from - to" text, which matches
                        // no preset string, so updateTimeRangeChips later treats it as an own
                        // range.
                        changeCurrentFilterDates(Pair(localDateFrom, localDateTo), "$dateFrom - $dateTo")
                        showOwnRangeDescription()
                    }
                }
                // Dismissed explicitly whether or not both ends of the selection were present.
                datePicker.dismiss()
            }
            datePicker.show(requireActivity().supportFragmentManager, "SearchFilterDateRangePicker")
        }
    }

    /**
     * Runs on first setup and again after reset, so each step here replaces listeners and adapters
     * rather than adding to them, except the show listener, which is simply set again.
     */
    private fun setupDialogContent(dialog: Dialog, view: View) {
        // set oldest possible date
        binding.timerangeAvailableSince.text =
            context?.getString(R.string.search_filter_timerange_availablesince,
                dateUtil.formatMpsDate(currentFilter?.oldestPossibleDate ?: LocalDate.now(DateUtil.zone))
            )

        // init region recyclerview (if enabled)
        if (assetsHelper.isRegionsAvailable()) {
            // A new adapter is made on each run, so reset also rebuilds the region list from the
            // restored filter.
            val newRegionAdapter = RegionAdapter()
            regionAdapter = newRegionAdapter
            // Clicking toggles a region. It is first looked up by shortcut across all groups; if
            // the working filter already holds that shortcut, the region is removed, otherwise
            // added. Unknown shortcuts change nothing.
            newRegionAdapter.setRegionClickListener { regionShortcut, position ->
                Timber.d("Search -> Filter -> onRegionClick: $regionShortcut at position $position")
                // find region with shortcut
                val selectedRegion =
                    regionGroups?.asSequence()?.flatMap { regionGroup -> regionGroup.regions }?.find { region -> region.shortCut == regionShortcut }
                selectedRegion?.let {
                    val isSelectedRegionAlreadyInCurrentFilterList =
                        currentFilter?.regions?.find { region -> region.shortCut == regionShortcut }
                    if (isSelectedRegionAlreadyInCurrentFilterList != null) {
                        // Removal uses the region object found in regionGroups, while the
                        // membership test above matched only by shortcut.
                        currentFilter?.regions?.remove(selectedRegion)
                    } else {
                        currentFilter?.regions?.add(selectedRegion)
                    }
                }
                Timber.d("Search -> Filter -> onRegionClick: currentFilter.regions=${currentFilter?.regions}")
            }
            val recyclerView = binding.recyclerview
            recyclerView.apply {
                layoutManager =
                    LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                setHasFixedSize(true)
                adapter = regionAdapter
            }
            // set custom item decoration for outer spacing
            itemDecoration?.let { binding.recyclerview.removeItemDecoration(it) }
            // Adds a top margin to the first row and a bottom margin to the last row, padding the
            // list as a whole instead of each row.
            val decoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                ) {
                    val size = state.itemCount
                    val position = parent.getChildAdapterPosition(view)
                    val marginPx = viewUtil.dpToPx(CUSTOM_DIALOG_ITEM_DECORATION_OFFSET)

                    // With a single item, position 0 matches first, so it gets only the top
                    // margin.
                    when (position) {
                        0 -> outRect.set(0, marginPx, 0, 0)
                        // getChildAdapterPosition can return -1 for a view being removed; that
                        // value matches neither branch unless size is 0, so it gets no margin.
                        size - 1 -> outRect.set(0, 0, 0, marginPx)
                        else -> outRect.set(0, 0, 0, 0)
                    }
                }
            }
            itemDecoration = decoration
            binding.recyclerview.addItemDecoration(decoration)
            // populate regions recyclerview
            val groups = regionGroups
            val filter = currentFilter
            // Without groups or a filter, the adapter stays empty.
            if (groups != null && filter != null) {
                regionAdapter?.submitList(buildRegionItems(groups, filter))
            }
        } else {
            // hide regions
            binding.recyclerview.visibility = View.GONE
            binding.regionHeader.visibility = View.GONE
        }

        // keep the button layout at the bottom of the visible bottom sheet
        dialog.setOnShowListener {
            // The sheet container is the view's parent, and its parent is assumed to be a
            // CoordinatorLayout; the casts throw if the hierarchy differs.
            val bottomSheet = view.parent as View
            val parent = bottomSheet.parent as CoordinatorLayout
            val behaviour = BottomSheetBehavior.from(bottomSheet)
            behaviour.addBottomSheetCallback(object :
                    BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {}
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Places the buttons at the bottom edge of the visible sheet. For example, a
                    // parent 2000px tall, a sheet top at 800 and buttons 150px tall give y = 1050
                    // inside the sheet.
                    binding.buttonLayout.y =
                            ((bottomSheet.parent as View).height - bottomSheet.top - binding.buttonLayout.height).toFloat()
                }
            })
            // Posted so the first placement uses measured heights once layout has run, before any
            // slide happens.
            parent.post {
                binding.buttonLayout.y =
                        ((bottomSheet.parent as View).height - bottomSheet.top - binding.buttonLayout.height).toFloat()
            }
        }

        // register button click listeners
        binding.buttonOk.setOnClickListener {
            currentFilter?.let {
                if (assetsHelper.isRegionsAvailable()) {
                    // With regions enabled, at least one must be chosen; the first one in the list
                    // becomes selectedRegionShortCut. The sheet stays open while only the snackbar
                    // shows.
                    if (it.regions.isEmpty()) {
                        val snack = Snackbar.make(view, getString(R.string.search_filter_region_errormessage), Snackbar.LENGTH_SHORT)
                        snack.show()
                    } else {
                        (requireActivity() as SearchActivity).applyFilter(it.copy(selectedRegionShortCut = it.regions[0].shortCut))
                        this.dismiss()
                    }
                } else {
                    (requireActivity() as SearchActivity).applyFilter(it)
                    this.dismiss()
                }
            }
        }
        binding.buttonReset.setOnClickListener {
            defaultFilter?.let {
                // The regions are copied into a new list, so later clicks on regions do not mutate
                // the default filter's own list.
                currentFilter = CurrentFilter(
                    it.oldestPossibleDate,
                    it.searchPeriod,
                    it.dateFrom,
                    it.dateTo,
                    it.regions.toMutableList(),
                    it.selectedRegionShortCut
                )
                // Rebinds the whole content from the restored filter, including the chips and the
                // region list.
                setupDialogContent(dialog, view)
            }
        }
        binding.buttonCancel.setOnClickListener {
            this.dismiss()
        }

        // bind the time range selection chip group to its checked change listener
        updateTimeRangeChips()
        // Starts as the id of the chip that updateTimeRangeChips checked. That call
        // runs before this listener is set, so restoring the saved selection never recomputes
        // dates.
        var lastCheckedId = if (binding.timerangeChipGroup.childCount != 0)
            // Falls back to -1 when the group has no chips.
            binding.timerangeChipGroup.checkedChipId
        else -1
        binding.timerangeChipGroup.setOnCheckedChangeListener { group, id: Int ->
            Timber.d("Search -> Filter -> onChipClicked (1) id=$id, lastCheckedId=$lastCheckedId")
            // An id of -1 means the group was left with nothing checked, as when the checked chip
            // is clicked again; the last checked chip is then used.
            val checkedId = if (id == -1) lastCheckedId else id
            val chip: Chip? = group.findViewById(checkedId)
            // A repeat click re-checks the chip and resets lastCheckedId to -1. If that re-check
            // fires this listener again, the ids now differ, so the chip's action, including
            // reopening the date picker, runs once more.
            if (lastCheckedId == checkedId) {
                // a click on the already checked chip keeps it checked
                lastCheckedId = -1
                chip?.isChecked = true
            } else {
                // The chip's tag, not its id, decides which range is computed.
                lastCheckedId = checkedId
                Timber.d("Search -> Filter -> onChipClicked (2) checkedId=$checkedId, chip=${chip?.tag}")
                // calculate the dates for the selected tag
                when (chip?.tag) {
                    "timerange_lastweek" -> {
                        binding.timerangeOwnrangeDescription.visibility = View.GONE
                        changeCurrentFilterDates(
                                calculateSearchTimePeriods(SearchPeriod.LAST_WEEK),
                                requireActivity().getString(R.string.search_filter_timerange_lastweek)
                        )
                    }
                    "timerange_lastmonth" -> {
                        binding.timerangeOwnrangeDescription.visibility = View.GONE
                        changeCurrentFilterDates(
                                calculateSearchTimePeriods(SearchPeriod.LAST_MONTH),
                                requireActivity().getString(R.string.search_filter_timerange_lastmonth)
                        )
                    }
                    "timerange_lastquartal" -> {
                        binding.timerangeOwnrangeDescription.visibility = View.GONE
                        changeCurrentFilterDates(
                                calculateSearchTimePeriods(SearchPeriod.LAST_QUARTER),
                                requireActivity().getString(R.string.search_filter_timerange_lastquartal)
                        )
                    }
                    "timerange_lastyear" -> {
                        binding.timerangeOwnrangeDescription.visibility = View.GONE
                        changeCurrentFilterDates(
                                calculateSearchTimePeriods(SearchPeriod.LAST_YEAR),
                                requireActivity().getString(R.string.search_filter_timerange_lastyear)
                        )
                    }
                    "timerange_everything" -> {
                        binding.timerangeOwnrangeDescription.visibility = View.GONE
                        changeCurrentFilterDates(
                                calculateSearchTimePeriods(SearchPeriod.ALL),
                                requireActivity().getString(R.string.search_filter_timerange_everything)
                        )
                    }
                    "ownrange" -> {
                        // The dates change only if the picker is confirmed; cancelling leaves this
                        // chip checked with the previous dates.
                        openDateRangePicker()
                    }
                    else -> {
                        // nothing to do
                    }
                }
            }
        }
    }

    /**
     * With several groups, each group's name is added as a header row followed by its regions. A
     * single group yields plain rows with no header, and an empty list yields no rows. Rows are
     * marked selected when their shortcut is in the filter's regions.
     */
    private fun buildRegionItems(regionsList: List<RegionGroupWithRegions>, currentFilter: CurrentFilter): MutableList<RegionItem> {
        val newList = mutableListOf<RegionItem>()

        // build new regions list
        if (regionsList.isNotEmpty()) {
            // multiple regions groups available
            if (regionsList.size > 1) {
                for (regionGroup in regionsList) {
                    newList.add(
                        RegionItem(
                        regionGroup.regionGroup.name ?: "",
                        isHeader = true,
                        isSelected = false
                    )
                    )
                    for (region in regionGroup.regions) {
                        newList.add(
                            RegionItem(
                            region.name ?: "",
                            region.shortCut,
                            isHeader = false,
                            isSelected = currentFilter.regions.any { it.shortCut == region.shortCut }
                        )
                        )
                    }
                }
            } else {
                // The lone group's name is not shown because there is nothing to tell apart.
                for (region in regionsList[0].regions) {
                    newList.add(
                        RegionItem(
                            region.name ?: "",
                            region.shortCut,
                            isHeader = false,
                        isSelected = currentFilter.regions.any { it.shortCut == region.shortCut }
                    )
                    )
                }
            }
        }

        return newList
    }

    companion object {
        private val logTag = SearchFilterBottomSheetFragment::class.java.simpleName
        /**
         * Spacing in dp, converted to pixels by viewUtil for the first and last region rows.
         */
        private const val CUSTOM_DIALOG_ITEM_DECORATION_OFFSET = 16f
        private const val BUNDLE_REGIONS = "BUNDLE_REGIONS"
        private const val BUNDLE_CURRENTFILTER = "BUNDLE_CURRENTFILTER"
        private const val BUNDLE_DEFAULTFILTER = "BUNDLE_DEFAULTFILTER"
        private const val BUNDLE_PUBLICATIONINTERVAL = "BUNDLE_PUBLICATIONINTERVAL"

        /**
         * Every value goes into the arguments bundle, so the fragment can be recreated by the
         * system and configureDialog can still read them.
         */
        fun newInstance(regions: List<RegionGroupWithRegions>, currentFilter: CurrentFilter, defaultFilter: CurrentFilter, publicationInterval: Int) =
            SearchFilterBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    // The list is cast to Serializable for the bundle; the cast throws if the
                    // runtime list type does not implement it.
                    putSerializable(BUNDLE_REGIONS, regions as Serializable)
                    putSerializable(BUNDLE_CURRENTFILTER, currentFilter)
                    putSerializable(BUNDLE_DEFAULTFILTER, defaultFilter)
                    putInt(BUNDLE_PUBLICATIONINTERVAL, publicationInterval)
                }
            }
    }
}
