/*
 * Shows a bottom sheet with a close button and a button that calls navigateTo("MAIN_PERSONAL") on
 * a MainActivity host; both buttons dismiss the sheet. The layout is bound in configureDialog, and
 * the binding is dropped again in onDestroyView. showOnce and the dialogAdded flag stop one
 * instance from being shown twice until its view is destroyed. The parent tag survives recreation:
 * onSaveInstanceState writes it and onCreate reads it back.
 */
package at.apa.pdfwlclient.ui.dialog.offline

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import app.ui.binding.OfflineInfoBinding
import at.apa.pdfwlclient.ui.BaseBottomSheetDialogFragment
import at.apa.pdfwlclient.ui.main.MainActivity
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import timber.log.Timber

@Suppress("SpellCheckingInspection", "DEPRECATION")
class OfflineInfoBottomSheetFragment : BaseBottomSheetDialogFragment() {

    //#################################################
    // Variables
    //#################################################
    private var binding: OfflineInfoBinding? = null

    /**
     * Set by showOnce and carried across recreation under the key "parentFragmentTag"; nothing
     * else in this class reads it.
     */
    private var parentFragmentTag: String? = null

    /**
     * Lives on the instance, so it only blocks repeated showOnce calls on the same fragment
     * object, not a second new instance.
     */
    private var dialogAdded: Boolean = false

    //#################################################
    // Overrides
    //#################################################

    companion object {
        fun createFragment(): OfflineInfoBottomSheetFragment {
            return OfflineInfoBottomSheetFragment()
        }

        fun newInstance(): OfflineInfoBottomSheetFragment = createFragment()
    }

    override val layoutResId: Int
        get() = R.layout.dialog_bottomsheet_offlineinfo

    /**
     * Until this runs, and again after onDestroyView, requireBinding throws.
     */
    override fun configureDialog(dialog: Dialog, view: View) {
        binding = OfflineInfoBinding.bind(view)

        // The sheet's height is only known once the dialog is on screen, so the peek height is set
        // from the show listener.
        dialog.setOnShowListener { di -> setPeekHeightToViewHeight(view, di) }
        requireBinding().positiveButton.setOnClickListener { onCloseClick(it) }
        requireBinding().goToIssuesButton.setOnClickListener { onOpenPersonalClick(it) }
    }

    fun showOnce(fragmentManager: FragmentManager, parentFragment: String?) {
        parentFragmentTag = parentFragment

        if (!dialogAdded) {
            dialogAdded = true
            show(fragmentManager, "OfflineInfoBottomSheetFragment")
        } else {
            Timber.w("initDialogFragment: already added, do not open second bottomsheet...")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dialogFragmentComponent.inject(this)

        savedInstanceState?.let {
            parentFragmentTag = savedInstanceState.getString("parentFragmentTag")
        }

        // Begins and commits a transaction with no operations on the parent fragment manager, on
        // every creation including a restore.
        commitEmptyTransaction()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing the flag lets a later showOnce on this same instance show it again.
        dialogAdded = false
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("parentFragmentTag", parentFragmentTag)
    }

    private fun requireBinding(): OfflineInfoBinding {
        // Throws NullPointerException whenever the view is not bound.
        return this.binding!!
    }

    private fun setPeekHeightToViewHeight(contentView: View?, di: DialogInterface?) {
        // Expects the content view's parent to be the sheet and the sheet's parent to be a
        // CoordinatorLayout; any other hierarchy, or a null view, makes these casts throw.
        val designBottomSheet = contentView?.parent as View
        val coordinator = designBottomSheet.parent as CoordinatorLayout
        val behaviour: BottomSheetBehavior<*> = BottomSheetBehavior.from(designBottomSheet)

        // The peek height equals the whole sheet height, so a 600 px sheet opens with all 600 px
        // visible instead of partly collapsed.
        behaviour.peekHeight = designBottomSheet.height
        coordinator.parent.requestLayout()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }
    private fun onOpenPersonalClick(view: View) {
        // Navigation happens only for a MainActivity host; with any other host the button just
        // dismisses.
        if (activity is MainActivity) {
            (activity as MainActivity?)?.navigateTo("MAIN_PERSONAL")
        }

        dismiss()
    }

    private fun commitEmptyTransaction() {
        parentFragmentManager
                .beginTransaction()
                .commit()
    }

}
