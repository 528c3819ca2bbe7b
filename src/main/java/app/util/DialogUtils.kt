/*
 * Builds the app's simple dialogs with AppCompat AlertDialog. One is a plain message box that is
 * handed back to the caller. The other is a device info box that fills a bound custom layout and
 * shows itself at once. Both have an OK button with no listener, which just dismisses the dialog.
 */
package app.util

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.ui.binding.DialogDeviceinfoBinding
import at.apa.pdfwlclient.whitelabel.R

object DialogUtils {

    /**
     * Creates an alert dialog.
     *
     * @param context [Context] as context.
     * @param message to be shown.
     * @param title of dialog.
     * @return new alert dialog
     */
    fun createAlertDialog(context: Context, message: String, title: String): Dialog {
        val builder = AlertDialog.Builder(context)
        // An empty title leaves the dialog without a title.
        if (title.isNotEmpty()) {
            builder.setTitle(title)
        }
        builder.setMessage(message)
            .setPositiveButton(at.apa.pdfwlclient.whitelabel.R.string.ok, null)
        // The dialog is returned without being shown, so the caller must call show.
        return builder.create()
    }

    /**
     * Creates and shows an info dialog.
     *
     * Uses a custom layout showing the device information.
     */
    fun showInfoDialog(
            context: Context,
            onMenuItemClick: Toolbar.OnMenuItemClickListener,
            device: String?,
            deviceId: String?,
            clientVersion: String?,
            version: String?,
            gitRevision: String?,
            appSize: String?,
            region: String?,
            deviceType: String?
    ) {

        val binding = DialogDeviceinfoBinding.inflate(LayoutInflater.from(context))

        binding.toolbar.title = device
        binding.deviceId.text = deviceId
        binding.clientVersion.text = clientVersion
        binding.version.text = version
        binding.gitRevision.text = gitRevision
        binding.fileSize.text = appSize
        binding.region.text = region
        binding.deviceType.text = deviceType

        // Menu item clicks in the toolbar are handed straight to the caller's listener.
        binding.toolbar.inflateMenu(R.menu.menu_infodialog)
        binding.toolbar.setOnMenuItemClickListener(onMenuItemClick)
        val builder = AlertDialog.Builder(
                context,
                at.apa.pdfwlclient.whitelabel.R.style.AppCompatAlertDialogStyle
        )
                .setPositiveButton(at.apa.pdfwlclient.whitelabel.R.string.ok, null)
                .setView(binding.root)
        // The dialog is shown immediately and not returned, so callers hold no reference with
        // which to dismiss it. Null strings appear as empty fields.
        builder.create().show()
    }
}
