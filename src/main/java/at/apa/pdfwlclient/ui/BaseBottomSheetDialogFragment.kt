/*
 * Base for bottom sheet dialogs that keeps a dependency component alive across configuration
 * changes and builds the sheet from a subclass layout. In onCreate each instance takes an id,
 * either restored from its saved state or drawn from a shared counter, and looks that id up in a
 * shared map, creating and storing a component when none is there. onSaveInstanceState writes the
 * id back, so the recreated instance finds the same entry. onDestroy drops the entry only when the
 * activity is not changing configurations. The dialog is a CustomWidthBottomSheetDialog, and
 * setupDialog inflates layoutResId into it before passing both to configureDialog.
 */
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
import app.ui.BaseView
import java.util.HashMap
import java.util.concurrent.atomic.AtomicLong
import timber.log.Timber

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment(), BaseView {
    private var fragmentId: Long = 0
    /**
     * Assigned in onCreate; because it is lateinit, reading it before then throws.
     */
    lateinit var dialogFragmentComponent: DialogFragmentInjector

    val fragmentComponent: DialogFragmentInjector
        get() = dialogFragmentComponent

    @get:LayoutRes
    protected abstract val layoutResId: Int

    override fun showSnackbar(messageId: Int) {
        makeDialogSnackbarFromResource(messageId).show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.i("## onAttach ${this::class.java.simpleName}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("## onCreate ${this::class.java.simpleName}")

        // Example: a first launch takes the counter's current value, say 3, and moves the counter
        // to 4. A recreated instance instead reads the id it saved, so it maps to the component
        // that was created for it before.
        fragmentId = savedInstanceState?.getLong(KEY_DIALOG_FRAGMENT_ID) ?: nextId.getAndIncrement()
        // Keeps the counter past a restored id so later dialogs draw a different one.
        savedInstanceState?.let { nextId.accumulateAndGet(fragmentId + 1, Math::max) }

        // After a rotation the same id hits the map, because onDestroy left the entry in place.
        // After the process is recreated the map starts empty, so a restored id gets a fresh
        // component.
        val component = componentsById[fragmentId]?.also {
            Timber.v("Reusing ConfigPersistentComponent id=$fragmentId")
        } ?: run {
            Timber.v("Creating new ConfigPersistentComponent id=$fragmentId")
            val newComponent = APAWlApp
                .getInstance(requireActivity())
                .appComponent
                .configPersistentComponent()
            componentsById[fragmentId] = newComponent
            return@run newComponent
        }

        // The injector is rebuilt on every onCreate from the shared component, with this fragment
        // passed in through DialogFragmentProvider.
        dialogFragmentComponent = component.createDialogFragmentInjector(DialogFragmentProvider(this))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Timber.i("## onCreateDialog ${this::class.java.simpleName}")

        // Passes the fragment's theme, so a subclass that overrides getTheme styles the sheet.
        return CustomWidthBottomSheetDialog(requireActivity(), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.i("## onCreateView ${this::class.java.simpleName}")

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        Timber.i("## onDestroy ${this::class.java.simpleName}")

        // During a rotation the activity reports isChangingConfigurations, so the component stays
        // in the map for the new instance to reuse; otherwise the entry is removed.
        if (!requireActivity().isChangingConfigurations) {
            Timber.i("Clearing ConfigPersistentComponent id=$fragmentId")
            componentsById.remove(fragmentId)
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.i("## onDestroyView ${this::class.java.simpleName}")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.i("## onDetach ${this::class.java.simpleName}")
    }

    override fun onPause() {
        super.onPause()
        Timber.i("## onPause ${this::class.java.simpleName}")
    }

    override fun onResume() {
        super.onResume()
        Timber.i("## onResume ${this::class.java.simpleName}")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Timber.i("## onSaveInstanceState ${this::class.java.simpleName}")
        // Without this the recreated fragment would draw a new id and not find its component.
        outState.putLong(KEY_DIALOG_FRAGMENT_ID, fragmentId)
    }

    override fun onStart() {
        super.onStart()
        Timber.i("## onStart ${this::class.java.simpleName}")
    }

    override fun onStop() {
        super.onStop()
        Timber.i("## onStop ${this::class.java.simpleName}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("## onViewCreated ${this::class.java.simpleName}")
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        Timber.i("## setupDialog ${this::class.java.simpleName}")

        val view = View.inflate(context, layoutResId, null)
        dialog.setContentView(view)

        // Runs after setContentView, so the content view is already in the dialog when
        // configureDialog sees it.
        configureDialog(dialog, view)
    }

    /**
     * Hook called once per setupDialog with the dialog and its freshly inflated content; the
     * default does nothing.
     */
    protected open fun configureDialog(dialog: Dialog, view: View) {
        // Overwrite to add specific configuration
    }

    // Replaces the default implementation of show() and commits the transaction allowing state loss.
    override fun show(manager: FragmentManager, tag: String?) {
        // commit() would throw once the manager has saved its state. commitAllowingStateLoss
        // avoids that, at the cost that the added dialog may be missing if that saved state is
        // later restored.
        with(manager.beginTransaction()) {
            add(this@BaseBottomSheetDialogFragment, tag)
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
         * Keyed by fragmentId and shared by instances of every subclass. An entry lives from the
         * first onCreate of an id until an onDestroy that is not part of a configuration change.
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
            Timber.i("## onCreate ${CustomWidthBottomSheetDialog::class.java.simpleName}")

            // Example: a dimension of 480px gives a 480px-wide window, while 0 or less falls back
            // to full width. The height is always MATCH_PARENT.
            val desiredWidth = context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_width)
            window?.setLayout(
                if (desiredWidth > 0) desiredWidth else ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * JvmName keeps this from clashing on the JVM with the getFragmentComponent getter of the
     * fragmentComponent property; both return the same injector.
     */
    @JvmName("fragmentComponentCall")
    fun getFragmentComponent(): DialogFragmentInjector = dialogFragmentComponent
}
