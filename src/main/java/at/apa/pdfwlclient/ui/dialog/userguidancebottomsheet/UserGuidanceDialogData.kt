/*
 * Holds the resources for each guidance sheet: an icon drawable, header, subheader and body
 * strings, and two button labels. forType maps each UserGuidanceType to one of seven shared
 * instances. A resource field left at 0 means "none", and UserGuidanceBottomSheetFragment checks
 * this for the subheader. The two pager entries set only a header, because the paged layout shows
 * nothing else from this data.
 */
package at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import at.apa.pdfwlclient.whitelabel.R
import userguidance.UserGuidanceType

/**
 * Fields not given default to 0, except the positive label, which defaults to userguidance_button,
 * and the negative label, which defaults to cancel.
 */
data class UserGuidanceDialogData (
        @DrawableRes val icon: Int = 0,
        @StringRes val header: Int = 0,
        @StringRes val subHeader: Int = 0,
        @StringRes val text: Int = 0,
        @StringRes val positiveBtnText: Int = R.string.userguidance_button,
        @StringRes val negativeBtnText: Int = R.string.cancel
) {

    companion object {

        //#################################################
        // UserGuidanceDialogData definitions
        //#################################################
        private val archiveDatepicker = UserGuidanceDialogData(icon = R.drawable.ic_date_range_black_24dp, header = R.string.userguidance_archive_datepicker_header, subHeader = R.string.userguidance_archive_datepicker_subheader, text = R.string.userguidance_archive_datepicker_text)
        /**
         * No subheader (0), so the fragment hides that view. Its text is formatted with two
         * arguments: the issue count and the formatted disk space.
         */
        private val automaticDelete = UserGuidanceDialogData(icon = R.drawable.ic_delete_24dp, header = R.string.userguidance_automatic_deletion_header, text = R.string.userguidance_automatic_deletion_text, positiveBtnText = R.string.yes)
        /**
         * The fragment does not set body text for the maintenance type, so the text resource here
         * is not used by that path.
         */
        private val maintenance = UserGuidanceDialogData(icon = R.drawable.ic_build_black_24dp, header = R.string.userguidance_maintenance_header, subHeader = R.string.userguidance_maintenance_subheader, text = R.string.userguidance_maintenance_text, positiveBtnText = R.string.yes)
        private val notAuthorized = UserGuidanceDialogData(icon = R.drawable.ic_not_interested_black_24dp, header = R.string.userguidance_notauthorized_header, subHeader = R.string.userguidance_notauthorized_subheader, text = R.string.userguidance_notauthorized_text)
        private val showArticleReader = UserGuidanceDialogData(icon = R.drawable.ic_touch_app_black_24dp, header = R.string.userguidance_showarticlereader_header, subHeader = R.string.userguidance_showarticlereader_subheader, text = R.string.userguidance_showarticlereader_text)

        /**
         * Icon, subheader and text stay 0; bindViewPagerDialog reads only the header.
         */
        private val showPdfReaderGestures = UserGuidanceDialogData(header = R.string.userguidance_showgestures_pdfreader_header)
        private val articleReader = UserGuidanceDialogData(header = R.string.userguidance_articlereader_header)

        /** get the corresponding dialog data for a given type [UserGuidanceType] */
        fun forType(type: UserGuidanceType): UserGuidanceDialogData {
            // The when has no else branch, so it must name every UserGuidanceType; adding an enum
            // value will not compile until it is mapped here.
            return when (type) {
                UserGuidanceType.USERGUIDANCE_MAINTENANCE -> maintenance
                UserGuidanceType.USERGUIDANCE_ARCHIVE_DATEPICKER -> archiveDatepicker
                UserGuidanceType.USERGUIDANCE_SHOW_ARTICLEREADER -> showArticleReader
                UserGuidanceType.USERGUIDANCE_SHOW_ARTICLEREADER_ICONS -> articleReader
                UserGuidanceType.USERGUIDANCE_SHOW_PDFREADER_GESTURES -> showPdfReaderGestures
                UserGuidanceType.USERGUIDANCE_SHOW_NOTAUTHORIZED -> notAuthorized
                UserGuidanceType.USERGUIDANCE_AUTOMATIC_DELETE -> automaticDelete
            }
        }
    }
}
