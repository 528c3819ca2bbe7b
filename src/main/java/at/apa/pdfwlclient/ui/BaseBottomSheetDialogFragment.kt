package at.apa.pdfwlclient.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.FragmentManager
import app.di2.AppComponent
import app.di2.DialogFragmentInjector
import app.di3.DialogFragmentProvider
import at.apa.pdfwlclient.APAWlApp
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.util.makeDialogSnackbarFromResource
import app.mvp.BaseView
import java.util.HashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Bottom-sheet base whose dependency component survives configuration changes, looked up by a
 * per-instance id.
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment(), BaseView {
    private var fragmentId: Long = 0
    lateinit var dialogFragmentComponent: DialogFragmentInjector

    @get:LayoutRes
    protected abstract val layoutResId: Int

    override fun showSnackbar(messageId: Int) {
        makeDialogSnackbarFromResource(this, messageId).X()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        rd.a_2.a.j("## onAttach ${this::class.java.simpleName}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rd.a_2.a.j("## onCreate ${this::class.java.simpleName}")

        // A recreated instance gets its id back from saved state and so finds its component again;
        // a fresh instance takes the next counter value, e.g. 0, then 1 for the next dialog.
        fragmentId = savedInstanceState?.getLong(KEY_DIALOG_FRAGMENT_ID) ?: nextId.getAndIncrement()

        val component = componentsById[fragmentId]?.also {
            rd.a_2.a.a("Reusing ConfigPersistentComponent id=$fragmentId")
        } ?: run {
            rd.a_2.a.a("Creating new ConfigPersistentComponent id=$fragmentId")
            val newComponent = APAWlApp
                .getInstance(requireActivity())
                .appComponent
                .configPersistentComponent()
            componentsById[fragmentId] = newComponent
            return@run newComponent
        }

        // The component is reused, but a new injector is built for each instance and bound to this
        // fragment.
        dialogFragmentComponent = component.createDialogFragmentInjector(DialogFragmentProvider(this))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        rd.a_2.a.j("## onCreateDialog ${this::class.java.simpleName}")

        return CustomWidthBottomSheetDialog(requireActivity(), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rd.a_2.a.j("## onCreateView ${this::class.java.simpleName}")

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        rd.a_2.a.j("## onDestroy ${this::class.java.simpleName}")

        // During a configuration change the same id comes back in the new instance, so the
        // component is kept for it; otherwise this is the final destroy and the entry is dropped.
        if (!requireActivity().isChangingConfigurations) {
            rd.a_2.a.j("Clearing ConfigPersistentComponent id=$fragmentId")
            componentsById.remove(fragmentId)
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rd.a_2.a.j("## onDestroyView ${this::class.java.simpleName}")
    }

    override fun onDetach() {
        super.onDetach()
        rd.a_2.a.j("## onDetach ${this::class.java.simpleName}")
    }

    override fun onPause() {
        super.onPause()
        rd.a_2.a.j("## onPause ${this::class.java.simpleName}")
    }

    override fun onResume() {
        super.onResume()
        rd.a_2.a.j("## onResume ${this::class.java.simpleName}")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        rd.a_2.a.j("## onSaveInstanceState ${this::class.java.simpleName}")
        outState.putLong(KEY_DIALOG_FRAGMENT_ID, fragmentId)
    }

    override fun onStart() {
        super.onStart()
        rd.a_2.a.j("## onStart ${this::class.java.simpleName}")
    }

    override fun onStop() {
        super.onStop()
        rd.a_2.a.j("## onStop ${this::class.java.simpleName}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rd.a_2.a.j("## onViewCreated ${this::class.java.simpleName}")
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        rd.a_2.a.j("## setupDialog ${this::class.java.simpleName}")

        // Content comes from layoutResId, inflated with no parent, rather than from onCreateView;
        // configureDialog runs only after the content is set.
        val view = View.inflate(context, layoutResId, null)
        dialog.setContentView(view)

        configureDialog(dialog, view)
    }

    protected open fun configureDialog(dialog: Dialog, view: View) {
        // Overwrite to add specific configuration
    }

    // Replaces the default implementation of show() and commits the transaction allowing state loss.
    override fun show(manager: FragmentManager, tag: String?) {
        with(manager.beginTransaction()) {
            add(this@BaseBottomSheetDialogFragment, tag)
            // Does not throw when state was already saved, but the added dialog can then be lost
            // on restore.
            commitAllowingStateLoss()
        }
    }

    companion object {
        private const val KEY_DIALOG_FRAGMENT_ID = "KEY_DIALOG_FRAGMENT_ID"

        /**
         * Ids have to be distinct for each fragment instance.
         */
        private val nextId = AtomicLong(0)

        /**
         * Keyed by fragmentId and held in the companion so a component outlives a single instance;
         * entries are added in onCreate and removed in onDestroy.
         */
        private val componentsById = HashMap<Long, AppComponent>()
    }

    /**
     * Custom BottomSheetDialog with a configurable width
     */
    class CustomWidthBottomSheetDialog(context: Context, @StyleRes theme: Int) :
        BottomSheetDialog(context, theme) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            rd.a_2.a.j("## onCreate ${CustomWidthBottomSheetDialog::class.java.simpleName}")

            val desiredWidth = context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_width)
            // A positive bottom_sheet_width gives a fixed pixel width; zero falls back to full
            // width. Height always matches the parent.
            window?.setLayout(
                if (desiredWidth > 0) desiredWidth else ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
}
