/*
 * Declares the @PerDialog-scoped Dagger subcomponent, built from DialogFragmentProvider, that
 * fills the injected members of the bottom sheets and SubmutationsDialog. Each of the six types
 * can use its named method or its inject overload, and both perform the same injection.
 */
package app.di2

import at.apa.pdfwlclient.ui.dialog.offline.OfflineInfoBottomSheetFragment
import at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet.UserGuidanceBottomSheetFragment
import at.apa.pdfwlclient.ui.fenlatro.DatePickerBottomSheetFragment
import at.apa.pdfwlclient.ui.issuebottomsheet.IssueBottomSheetFragment
import at.apa.pdfwlclient.ui.main.submutationsdialog.SubmutationsDialog
import at.apa.pdfwlclient.ui.search.SearchFilterBottomSheetFragment
import app.di3.DialogFragmentProvider
import app.di3.PerDialog
import dagger.Subcomponent

@PerDialog
@Subcomponent(modules = [DialogFragmentProvider::class])
interface DialogFragmentInjector {
    fun injectSearchFilterBottomSheetFragment(searchFilterFragment: SearchFilterBottomSheetFragment)
    fun inject(searchFilterFragment: SearchFilterBottomSheetFragment)
    fun injectDatePickerBottomSheetFragment(datePickerFragment: DatePickerBottomSheetFragment)
    fun inject(datePickerFragment: DatePickerBottomSheetFragment)
    fun injectOfflineInfoBottomSheetFragment(offlineInfoBottomSheetFragment: OfflineInfoBottomSheetFragment)
    fun inject(offlineInfoBottomSheetFragment: OfflineInfoBottomSheetFragment)
    fun injectSubmutationsDialog(subMutationsDialog: SubmutationsDialog)
    fun inject(subMutationsDialog: SubmutationsDialog)
    fun injectIssueBottomSheetFragment(issueBottomSheetFragment: IssueBottomSheetFragment)
    fun inject(issueBottomSheetFragment: IssueBottomSheetFragment)
    fun injectUserGuidanceBottomSheetFragment(toolTipBottomSheetFragment: UserGuidanceBottomSheetFragment)
    fun inject(toolTipBottomSheetFragment: UserGuidanceBottomSheetFragment)
}
