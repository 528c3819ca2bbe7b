/*
 * Builds Snackbars with the app's background, text and action colors, a 3000 ms duration and two
 * to six message lines. They are anchored to an activity's content view, a dialog fragment's own
 * view, or a BaseFragment's activity. Resource-id variants resolve the string first and then call
 * the text variants, which all end in buildSnackbar. Separate show helpers add one action before
 * showing: close the whole app, dismiss, or run a caller-given listener. The @JvmName top-level
 * wrappers expose the extensions to callers under distinct names.
 */
package app.util

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import at.apa.pdfwlclient.ui.BaseFragment
import at.apa.pdfwlclient.whitelabel.R
import com.google.android.material.snackbar.Snackbar
import kotlin.system.exitProcess

fun Activity.makeSnackbarFromResource(@StringRes messageRes: Int): Snackbar {
    val message: String = this.getString(messageRes)
    return this.makeActivitySnackbar(message)
}

/**
 * Anchors on android.R.id.content, the activity's root content view, from which Snackbar finds its
 * parent.
 */
fun Activity.makeActivitySnackbar(message: String): Snackbar {
    val layout = this.findViewById<View>(android.R.id.content)
    return buildSnackbar(layout, message)
}

/**
 * requireView throws if the fragment has no view, so call this only while the fragment's view
 * exists.
 */
fun DialogFragment.makeDialogSnackbarFromResource(@StringRes messageRes: Int): Snackbar {
    val message: String = this.requireView().context.getString(messageRes)
    return makeDialogSnackbar(message)
}

/**
 * Anchors on the dialog fragment's own view, which must be non-null and a ViewGroup or the cast
 * throws; this places the Snackbar in the dialog's window.
 */
fun DialogFragment.makeDialogSnackbar(message: String): Snackbar {
    return buildSnackbar(view as ViewGroup, message)
}

fun BaseFragment.makeFragmentSnackbarFromResource(@StringRes messageRes: Int): Snackbar {
    return requireActivity().makeSnackbarFromResource(messageRes)
}

fun BaseFragment.makeFragmentSnackbar(message: String): Snackbar {
    return requireActivity().makeActivitySnackbar(message)
}


/**
 * Passes 3000 as a custom duration, which Snackbar accepts as a positive millisecond value besides
 * its LENGTH constants.
 */
fun buildSnackbar(layout: View, message: String): Snackbar {
    // duration in milliseconds
    val length = 3000
    val snackbar = Snackbar.make(layout, message, length)
    snackbar.view.setBackgroundColor(
        ContextCompat.getColor(
            layout.context,
            R.color.snackbar_background
        )
    )

    // The message text view is fetched to set its color, a height of two to six lines and vertical
    // centering; text longer than six lines is cut.
    val textView = snackbar.view.findViewById<TextView>(
            com.google.android.material.R.id.snackbar_text)
    textView.setTextColor(
        ContextCompat.getColor(
            layout.context,
            R.color.snackbar_text
        )
    )
    textView.minLines = 2
    textView.maxLines = 6
    textView.gravity = Gravity.CENTER_VERTICAL
    snackbar.setActionTextColor(
        ContextCompat.getColor(
            layout.context,
            R.color.snackbar_actiontext
        )
    )

    return snackbar
}


/**
 * The close action ends the whole app, not just the Snackbar.
 */
fun Snackbar.showWithCloseAction(activity: Activity) {
    this.setAction(R.string.close) { finishApp(activity, it) }
    this.show()
}

/**
 * finishAffinity finishes this activity and those below it in the task with the same affinity,
 * then exitProcess ends the process with status 0, so nothing after the click runs.
 */
private fun finishApp(activity: Activity, view: View) {
    activity.finishAffinity()
    exitProcess(0)
}

fun Snackbar.showWithAction(@StringRes resId: Int, listener: View.OnClickListener) {
    this.setAction(resId, listener)
    this.show()
}

/**
 * The OK action only dismisses this Snackbar.
 */
fun Snackbar.showWithDismissAction() {
    this.setAction(R.string.ok) { dismissSnackbar(this, it) }
    this.show()
}

fun Activity.makeSnackbar(@StringRes messageRes: Int): Snackbar = makeSnackbarFromResource(messageRes)

fun Activity.makeTextSnackbar(message: String): Snackbar = makeActivitySnackbar(message)

/**
 * Each wrapper has the same JVM signature as the extension it calls, so a distinct JvmName is
 * needed to avoid a clash.
 */
@JvmName("makeSnackbarFromResourceOf")
fun makeSnackbarFromResource(activity: Activity, @StringRes messageRes: Int): Snackbar = activity.makeSnackbarFromResource(messageRes)

@JvmName("makeFragmentSnackbarOf")
fun makeFragmentSnackbar(fragment: BaseFragment, message: String): Snackbar = fragment.makeFragmentSnackbar(message)

@JvmName("makeActivitySnackbarOf")
fun makeActivitySnackbar(activity: Activity, message: String): Snackbar = activity.makeActivitySnackbar(message)

@JvmName("showWithDismissActionOf")
fun showWithDismissAction(snackbar: Snackbar) = snackbar.showWithDismissAction()

@JvmName("showWithCloseActionOf")
fun showWithCloseAction(snackbar: Snackbar, activity: Activity) = snackbar.showWithCloseAction(activity)


@JvmName("makeFragmentSnackbarFromResourceOf")
fun makeFragmentSnackbarFromResource(fragment: BaseFragment, @StringRes messageRes: Int): Snackbar =
    fragment.makeFragmentSnackbarFromResource(messageRes)
private fun dismissSnackbar(snackbar: Snackbar, view: View) {
    snackbar.dismiss()
}
