/*
 * Holds the current number in value, and every assignment also persists it. The dialog and the
 * stored preference therefore stay in step. The OK and Cancel labels come from the app's strings.
 */
package at.apa.pdfwlclient.ui.settings.views

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference
import at.apa.pdfwlclient.whitelabel.R

/**
 * An integer setting picked in a NumberPickerDialogFragment; the value is persisted under the
 * preference key.
 */
class NumberPickerDialogPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : DialogPreference(context, attrs) {

    var value: Int = MIN_VALUE
        set(newValue) {
            field = newValue
            persistInt(newValue)
        }

    init {
        positiveButtonText = context.getString(R.string.ok)
        negativeButtonText = context.getString(R.string.cancel)
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // Falls back to the XML default when it is an Int, and otherwise to the current value,
        // which starts at 1.
        value = getPersistedInt((defaultValue as? Int) ?: value)
    }

    companion object {
        const val MIN_VALUE = 1
        const val MAX_VALUE = 999
    }
}
