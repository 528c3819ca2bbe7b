/*
 * Bottom sheet that lets the user pick an archive date between a lower bound and the end of today,
 * then reports the choice to a listener fragment. Callers create it with newInstance, passing
 * yyyy-MM-dd strings as arguments, and open it with showPicker, which records the tag of the
 * listening fragment. onCreate injects dependencies, restores that tag after recreation and looks
 * the listener up by tag. configureDialog then seeds the picker and wires the buttons: confirm
 * sends the date in ISO format, clear calls onClear, and the neutral button just closes.
 * onDestroyView drops the binding, the listener and the shown flag.
 */
package at.apa.pdfwlclient.ui.fenlatro

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import app.config.DatabaseHelper
import app.stats.StatsEvent
import app.stats.StatsEventType
import app.stats.StatsManager
import app.ui.binding.ArchiveDatePickerBinding
import app.util.DateUtil
import app.util.endOfDay
import app.util.toEpochMillis
import app.util.toZonedDateTime
import at.apa.pdfwlclient.ui.BaseBottomSheetDialogFragment
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException
import java.util.Calendar
import java.util.GregorianCalendar
import javax.inject.Inject
import timber.log.Timber

class DatePickerBottomSheetFragment : BaseBottomSheetDialogFragment() {

    // region instance

    companion object {
        /**
         * @param date  yyyy-MM-dd
         */
        fun newInstance(date: String, minDate: String): DatePickerBottomSheetFragment {
            // The dates go into the arguments bundle so they survive fragment recreation.
            val fragment = DatePickerBottomSheetFragment()
            fragment.arguments = Bundle().apply {
                putString("BUNDLE_ARCHIVE_DATE", date)
                putString("BUNDLE_ARCHIVE_MIN_DATE", minDate)
            }
            return fragment
        }
    }

    // endregion

    // region types

    interface DatePickerListener {
        /**
         * Called from the negative button, before the sheet is dismissed.
         */
        fun onClear()
        /**
         * Receives the picked date formatted with dateUtil.isoFormatter.
         */
        fun onDateSelected(date: String)
    }

    // endregion

    // region injected fields

    @Inject lateinit var dateUtil: DateUtil
    @Inject lateinit var statsManager: StatsManager
    @Inject lateinit var databaseHelper: DatabaseHelper

    // endregion

    // region private fields

    private var listener: DatePickerListener? = null
    /**
     * Tag of the fragment that implements DatePickerListener; it is kept in the saved state so the
     * listener can be found again after recreation.
     */
    private var parentFragmentTag: String? = null
    /**
     * Blocks a second show while a sheet is already open; onDestroyView resets it.
     */
    private var dialogAdded: Boolean = false
    private var _binding: ArchiveDatePickerBinding? = null
    /**
     * Valid only between configureDialog and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    // endregion

    // region private methods

    private fun formatDate(year: Int, monthIndex: Int, dayOfMonth: Int): String {
        // Build the date from the picker values
        return GregorianCalendar().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, monthIndex)
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }.time.toZonedDateTime().format(dateUtil.isoFormatter)
    }

    /**
     * returns array with [currentYear, currentMonth, currentDay]
     */
    private fun parseDateParts(currentDate: String): IntArray {
        // Starts as today in DateUtil.zone, which remains the result for an empty or unparseable
        // input.
        var zonedDateTime: LocalDate = LocalDate.now(DateUtil.zone)

        if (currentDate.isNotEmpty()) {
            try {
                // LocalDate.parse accepts ISO yyyy-MM-dd; on failure the stack trace is printed
                // and today's date is kept.
                zonedDateTime = LocalDate.parse(currentDate)
            } catch (e: DateTimeParseException) {
                e.printStackTrace()
            }
        }

        // The month is shifted to zero-based for the picker, so a March date gives index 2.
        return intArrayOf(
            zonedDateTime.year,
            // date picker month: jan = 0
            zonedDateTime.monthValue - 1,
            zonedDateTime.dayOfMonth
        )
    }

    /**
     * Returns whichever is later: the parsed minimum issue date, or the end of the day
     * archivePeriod days ago. For example, with a period of 30 and an issue date older than 30
     * days, the bound moves up to the end of the day 30 days back. When settings are null the
     * period is 0, and 0, negative values and values from 999999 up leave the parsed date
     * unchanged.
     */
    private fun getMinDateWithArchivePeriod(date: String): ZonedDateTime {
        val settings = databaseHelper.applicationSettings
        var newDate = dateUtil.parseIsoDate(date)
        val archivePeriod: Int = settings?.availablePeriod ?: 0
        Timber.v("DatePickerBottomSheetFragment getMinDateWithArchivePeriod newDate: $newDate, \narchivePeriod: $archivePeriod, date: $date")
        if (archivePeriod in 1..999998) {
            val zdt = ZonedDateTime.now(DateUtil.zone).endOfDay().minusDays(archivePeriod.toLong())
            Timber.v("DatePickerBottomSheetFragment getMinDateWithArchivePeriod zdt: $zdt")
            // Equal dates are also replaced, which does not change the value.
            if (!newDate.isAfter(zdt)) {
                newDate = zdt
            }
        }
        return newDate
    }

    // endregion

    // region BaseBottomSheetDialogFragment implementation

    override val layoutResId: Int
        get() = R.layout.dialog_shelf_archivepicker

    override fun configureDialog(dialog: Dialog, contentView: View) {
        _binding = ArchiveDatePickerBinding.bind(contentView)

        // Missing arguments become empty strings, so currentDate then falls back to today.
        val currentDate = arguments?.getString("BUNDLE_ARCHIVE_DATE", "") ?: ""
        val minIssueDate = arguments?.getString("BUNDLE_ARCHIVE_MIN_DATE", "") ?: ""
        Timber.i("DatePickerBottomSheetFragment currentArchiveDate=$currentDate")
        Timber.i("DatePickerBottomSheetFragment Min Issue Date=$minIssueDate")
        // Set the current day in the date picker
        val currentDateParts = parseDateParts(currentDate)
        // These are vars so that the picker's change callback can update them and the confirm
        // button reads the latest selection.
        var currentYear = currentDateParts[0]
        var currentMonth = currentDateParts[1]
        var currentDay = currentDateParts[2]
        val minIssueDateFormatted = getMinDateWithArchivePeriod(minIssueDate)
        Timber.v("DatePickerBottomSheetFragment minDate: $minIssueDateFormatted, currentYear:$currentYear, currentMonth:$currentMonth, currentDay:$currentDay")
        // Limit date picker
        val now = ZonedDateTime.now(DateUtil.zone)

        binding.datePicker.apply {
            // Setting the maximum to the end of today keeps today selectable.
            maxDate = now.endOfDay().toEpochMillis()

            minDate = minIssueDateFormatted.toEpochMillis()

            // init seeds the initial selection and registers the change callback, which runs on
            // every date change.
            init(currentYear, currentMonth, currentDay) { _, year, monthOfYear, dayOfMonth ->
                currentYear = year
                currentMonth = monthOfYear
                currentDay = dayOfMonth
            }

            // Lets the picker take part in nested scrolling inside the sheet.
            isNestedScrollingEnabled = true
        }

        binding.positiveButton.setOnClickListener {
            // If no listener was found, the date is dropped, but the stats event is still logged
            // and the sheet still closes.
            listener?.onDateSelected(formatDate(currentYear, currentMonth, currentDay))
            statsManager.logEvent(StatsEvent(StatsEventType.FenlaTroChooseDate))
            dismiss()
        }

        binding.neutralButton.setOnClickListener {
            dismiss()
        }

        binding.negativeButton.setOnClickListener {
            listener?.onClear()
            dismiss()
        }

        // With no minimum issue date the end-date label is hidden; the text below is still
        // appended to it.
        if(minIssueDate.isEmpty()){
            binding.endDateView.visibility = View.GONE
        }

        binding.endDateView.apply {
            append(" ${dateUtil.formatMpsDate(minIssueDateFormatted.toLocalDate())}")
        }

        // ensure full expand height
        dialog.setOnShowListener {
            // Assumes the content view sits in the bottom-sheet container and that container sits
            // in a CoordinatorLayout; otherwise these casts throw.
            val bottomSheetInternal = contentView.parent as View
            val parent = bottomSheetInternal.parent as CoordinatorLayout
            val behaviour = BottomSheetBehavior.from(bottomSheetInternal)
            // A peek height equal to the full sheet height makes the sheet open fully expanded
            // instead of partly collapsed.
            behaviour.peekHeight = bottomSheetInternal.height
            // Requests a new layout so the changed peek height takes effect.
            parent.parent.requestLayout()
        }
    }

    // endregion

    // region public methods

    /**
     * open date picker and listen for choosedDate events
     */
    fun showPicker(fragmentManager: FragmentManager, parentFragment: String?) {
        // The tag is stored even when the sheet is already showing.
        parentFragmentTag = parentFragment
        if (!dialogAdded) {
            // The flag is set before show so that a quick repeat call is rejected.
            dialogAdded = true
            show(fragmentManager, "DatePickerFragment_FLAG")
        } else {
            Timber.w("initDialogFragment: already added, do not open second bottomsheet...")
        }
    }

    private fun restoreListener() {
        // A missing tag gives a null listener; a fragment that does not implement
        // DatePickerListener makes this cast throw.
        listener = parentFragmentManager.findFragmentByTag(parentFragmentTag) as DatePickerListener?
    }

    // endregion

    // region lifecycle methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // inject dependencies
        dialogFragmentComponent.inject(this)

        // check for fragment recreation run (eg after screen rotation)
        if (savedInstanceState != null) {
            // On recreation the tag comes from saved state, because showPicker is not called
            // again.
            parentFragmentTag = savedInstanceState.getString("parentFragmentTag")
        }

        // This must run after the tag is restored; on first creation showPicker has already set
        // the tag before show leads to onCreate.
        restoreListener()

        // Logged on every onCreate, including recreation.
        statsManager.logEvent(StatsEvent(StatsEventType.FenlaTroOpenDatePicker))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting the flag allows showPicker to open the sheet again later.
        dialogAdded = false
        listener = null
        // Destroy view binding when Fragment's view is destroyed
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the tag for the recreation path in onCreate.
        outState.putString("parentFragmentTag", parentFragmentTag)
    }

    // endregion
}
