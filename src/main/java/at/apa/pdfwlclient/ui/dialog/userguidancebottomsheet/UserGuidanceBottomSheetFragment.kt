/*
 * Shows a guidance bottom sheet whose content depends on a UserGuidanceType. newInstance puts the
 * type, an issue count and a disk-space value into the arguments, and onCreate reads them back.
 * layoutResId and configureDialog then pick the same branch: a paged layout for the two pager
 * types and a tooltip layout for all other types. Texts, icons and button labels come from
 * UserGuidanceDialogData.forType. The sheet is not cancelable, so only its button handlers close
 * it, and some of them first change a setting or open a URL. showOnce guards against showing the
 * sheet twice, and show commits with state loss allowed.
 */
package at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import app.config.AppConfig
import app.config.PreferencesHelper
import app.ui.binding.TooltipBinding
import app.ui.binding.UserGuidanceBinding
import app.util.UrlHelper
import app.util.formatFileSize
import at.apa.pdfwlclient.ui.BaseBottomSheetDialogFragment
import at.apa.pdfwlclient.ui.articlereader.ArticleReaderActivity
import at.apa.pdfwlclient.ui.settings.PreferenceActivity
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import userguidance.PageAdapter
import userguidance.UserGuidanceType
import javax.inject.Inject
import timber.log.Timber

@Suppress("SpellCheckingInspection", "DEPRECATION")
class UserGuidanceBottomSheetFragment : BaseBottomSheetDialogFragment() {

    //#################################################
    // Variables
    //#################################################
    private var type: UserGuidanceType? = null
    /**
     * Read from the arguments; only the automatic-deletion text uses it.
     */
    private var numberOfIssues: Long = 0
    /**
     * Only passed to formatFileSize for the automatic-deletion text.
     */
    private var usedDiskSpace: Long = 0
    /**
     * Typed as ViewBinding because it holds either a UserGuidanceBinding or a TooltipBinding,
     * depending on type; callers cast it.
     */
    private var binding: ViewBinding? = null

    private var parentFragmentTag: String? = null

    private var dialogAdded: Boolean = false

    @Inject
    lateinit var assetsHelper: AppConfig
    @Inject
    lateinit var preferencesHelper: PreferencesHelper
    @Inject
    lateinit var urlHelper: UrlHelper

    //#################################################
    // Overrides
    //#################################################
    companion object {
        /**
         * The Int count is widened to Long so that onCreate can read it with getLong under the
         * same key.
         */
        fun newInstance(type: UserGuidanceType, numberOfDownloadedIssues: Int = 0, usedDiskSpace: Long = 0): UserGuidanceBottomSheetFragment {
            val bundle = Bundle()
            bundle.putSerializable("BUNDLE_USERGUIDANCE_TYPE", type)
            bundle.putLong("BUNDLE_USERGUIDANCE_NUMBER_OF_ISSUES", numberOfDownloadedIssues.toLong())
            bundle.putLong("BUNDLE_USERGUIDANCE_USED_DISK_SPACE", usedDiskSpace)

            val fragment = UserGuidanceBottomSheetFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Must match the branch taken in configureDialog, because the bindings are cast to the
     * matching type. A null type gets the simple layout, but then configureDialog binds nothing.
     */
    override val layoutResId: Int
        get() = when (type) {
            UserGuidanceType.USERGUIDANCE_SHOW_ARTICLEREADER_ICONS, UserGuidanceType.USERGUIDANCE_SHOW_PDFREADER_GESTURES -> {
                R.layout.userguidance_viewpager_dialog
            }
            else -> {
                R.layout.userguidance_simple_dialog
            }
        }

    override fun configureDialog(dialog: Dialog, view: View) {
        // With a null type, no binding or click listener is set up; only the show listener is set.
        type?.let {
            when (it) {
                UserGuidanceType.USERGUIDANCE_SHOW_ARTICLEREADER_ICONS, UserGuidanceType.USERGUIDANCE_SHOW_PDFREADER_GESTURES -> {
                    binding = UserGuidanceBinding.bind(view)
                    // This cast holds because layoutResId chose the viewpager layout for the same
                    // two types.
                    bindViewPagerDialog(it, requireBinding() as UserGuidanceBinding)
                }
                else -> {
                    binding = TooltipBinding.bind(view)
                    bindSimpleDialog(it, requireBinding() as TooltipBinding)
                }
            }
        }
        dialog.setOnShowListener { di -> setPeekHeightToViewHeight(view, di) }
    }

    fun showOnce(fragmentManager: FragmentManager, parentFragment: String?) {
        parentFragmentTag = parentFragment

        if (!dialogAdded) {
            dialogAdded = true
            show(fragmentManager, "UserGuidanceBottomSheetFragment")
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

        // Back presses and outside touches do not close the sheet, so each layout must offer a
        // button that calls dismiss.
        isCancelable = false

        // Without arguments, type stays null and both numbers fall back to 0.
        type = arguments?.getSerializable("BUNDLE_USERGUIDANCE_TYPE") as UserGuidanceType?
        usedDiskSpace = arguments?.getLong("BUNDLE_USERGUIDANCE_USED_DISK_SPACE", 0) ?: 0
        numberOfIssues = arguments?.getLong("BUNDLE_USERGUIDANCE_NUMBER_OF_ISSUES", 0) ?: 0

        Timber.d("UserGuidance -> type: $type, usedDiskSpace: $usedDiskSpace, numberOfIssues: $numberOfIssues")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        dialogAdded = false
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("parentFragmentTag", parentFragmentTag)
    }

    /**
     * Adds the fragment in its own transaction and commits with commitAllowingStateLoss, so
     * showing after the host has saved its state does not throw; the addition may then be missing
     * after a restore.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

    private fun requireBinding(): ViewBinding {
        return this.binding!!
    }

    private fun setPeekHeightToViewHeight(contentView: View?, di: DialogInterface?) {
        // Uses the same casts as the offline sheet: the sheet must be the content view's parent
        // and must sit inside a CoordinatorLayout, and the peek height becomes the full sheet
        // height.
        val designBottomSheet = contentView?.parent as View
        val coordinator = designBottomSheet.parent as CoordinatorLayout
        val behaviour: BottomSheetBehavior<*> = BottomSheetBehavior.from(designBottomSheet)

        behaviour.peekHeight = designBottomSheet.height
        coordinator.parent.requestLayout()
    }

    private fun onPrimaryDismissClick(view: View) {
        dismiss()
    }

    private fun onSecondaryDismissClick(view: View) {
        dismiss()
    }

    private fun onDeleteSettingsClick(view: View) {
        // Turns automatic deletion on before opening the settings screen, and adds an extra that
        // marks this dialog as the origin.
        preferencesHelper.setSettingsAutomaticDeletionEnabled(true)
        val intent = Intent(activity, PreferenceActivity::class.java)
        intent.putExtra("BUNDLE_KEY_COMING_FROM_AUTOMATIC_DELETION_DIALOG", true)
        startActivity(intent)

        dismiss()
    }

    private fun onMaintenanceClick(view: View) {
        // With an empty URL, nothing happens and the sheet stays open; since it is not cancelable,
        // the negative button is then the only way to close it.
        if (preferencesHelper.getMaintenanceEmergencyUrl().isNotEmpty()) {
            urlHelper.openExternalUrl(activity, preferencesHelper.getMaintenanceEmergencyUrl())
            dismiss()
        }
    }

    private fun onViewPagerDismissClick(view: View) {
        dismiss()
    }

    private fun bindViewPagerDialog(type: UserGuidanceType, binding: UserGuidanceBinding) {
        // The PDF gesture type uses a fixed page list. The icon type builds its pages from the
        // config flags plus the host's ePaper flag, which needs an ArticleReaderActivity host or
        // none at all, because any other activity fails the cast.
        val data: List<UserGuidancePagerObject> = when (type) {
            UserGuidanceType.USERGUIDANCE_SHOW_PDFREADER_GESTURES -> UserGuidancePagerObject.pagerObjects
            else -> UserGuidancePagerObject.createMenuPagerObjects(
                    assetsHelper.isReaderShowAudioButton(),
                    assetsHelper.isArticlereaderShowSharebutton(),
                    assetsHelper.isArticlereaderShowPrintbutton(),
                    assetsHelper.isArticlereaderShowSearchbutton(),
                    (activity as ArticleReaderActivity?)?.getShowEPaperButton() ?: false
            )
        }

        val dialogData = UserGuidanceDialogData.forType(type)

        binding.header.text = getString(dialogData.header)
        binding.viewPager.adapter = PageAdapter(data)
        // The indicator gets one dot per page, and PageChangeListener keeps the selected dot in
        // step with swipes.
        binding.indicator.setAmountOfPages(data.size)
        binding.viewPager.registerOnPageChangeCallback(PageChangeListener(binding))
        binding.positiveButton.setOnClickListener { onViewPagerDismissClick(it) }
    }

    private fun bindSimpleDialog(type: UserGuidanceType, binding: TooltipBinding) {
        val dialogData = UserGuidanceDialogData.forType(type)

        // This default dismiss listener is replaced further down for AUTOMATIC_DELETE and
        // MAINTENANCE.
        binding.positiveButton.isEnabled = true
        binding.positiveButton.setOnClickListener { onPrimaryDismissClick(it) }
        binding.negativeButton.setOnClickListener { onSecondaryDismissClick(it) }
        binding.positiveButton.text = getString(dialogData.positiveBtnText)
        binding.header.text = getString(dialogData.header)

        // has subHeader
        when (dialogData.subHeader != 0) {
            // A value of 0 means no subheader; automaticDelete, for example, leaves subHeader at
            // 0, so its subheader view is hidden.
            true -> binding.subheader.text = getString(dialogData.subHeader)
            else -> binding.subheader.visibility = View.GONE
        }
        binding.icon.setImageResource(dialogData.icon)

        when (type) {
            UserGuidanceType.USERGUIDANCE_AUTOMATIC_DELETE -> {
                // The text resource gets two format arguments: the issue count as a string (12
                // gives "12") and the disk space run through formatFileSize.
                binding.text.text = resources.getString(dialogData.text, numberOfIssues.toString(), usedDiskSpace.formatFileSize())
                binding.negativeButton.visibility = View.VISIBLE
                binding.positiveButton.setOnClickListener { onDeleteSettingsClick(it) }
            }
            // This branch never sets binding.text, so the text stays as the layout defines it.
            UserGuidanceType.USERGUIDANCE_MAINTENANCE -> {
                binding.negativeButton.visibility = View.VISIBLE
                binding.positiveButton.setOnClickListener { onMaintenanceClick(it) }
            }
            else -> {
                // Hiding the negative button leaves the positive button as the only way to close
                // the sheet.
                binding.text.text = getString(dialogData.text)
                binding.negativeButton.visibility = View.GONE
            }
        }
    }

    /**
     * The [ViewPager2.OnPageChangeCallback] responsible for changing the indicator position
     */
    class PageChangeListener internal constructor(private val binding: UserGuidanceBinding) : ViewPager2.OnPageChangeCallback() {
        /**
         * Forwards the selected page position to the indicator so it highlights the matching dot.
         */
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            this.binding.indicator.selectPage(position)
        }
    }

}
