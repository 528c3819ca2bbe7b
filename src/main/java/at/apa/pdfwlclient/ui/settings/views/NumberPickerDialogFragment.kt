/*
 * Works with NumberPickerDialogPreference. newInstance stores the preference key under ARG_KEY so
 * that the base class can find the preference. onCreateDialogView builds the picker and keeps it
 * in numberPicker, and onDialogClosed reads it back.
 */
package at.apa.pdfwlclient.ui.settings.views

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import androidx.preference.PreferenceDialogFragmentCompat

/**
 * Dialog of a NumberPickerDialogPreference: a number picker starting at the current value. OK hands
 * the picked number to the preference's change listener and stores it if accepted.
 */
class NumberPickerDialogFragment : PreferenceDialogFragmentCompat() {

    private var numberPicker: NumberPicker? = null

    override fun onCreateDialogView(context: Context): View {
        val preference = preference as NumberPickerDialogPreference
        return NumberPicker(context).apply {
            minValue = NumberPickerDialogPreference.MIN_VALUE
            maxValue = NumberPickerDialogPreference.MAX_VALUE
            // With wrapping off, scrolling stops at the ends instead of going from 999 round to 1.
            wrapSelectorWheel = false
            // A stored value outside 1 to 999 is shown clamped: for example, 0 shows as 1 and 1500
            // as 999.
            value = preference.value.coerceIn(minValue, maxValue)
            numberPicker = this
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        val picker = numberPicker ?: return
        if (positiveResult) {
            // Clearing focus commits a number still being typed into the picker before value is
            // read.
            picker.clearFocus()
            val preference = preference as NumberPickerDialogPreference
            val newValue = picker.value
            // When the change listener returns false, the old value stays stored.
            if (preference.callChangeListener(newValue)) {
                preference.value = newValue
            }
        }
    }

    companion object {
        fun newInstance(key: String): NumberPickerDialogFragment {
            return NumberPickerDialogFragment().apply {
                arguments = Bundle().apply { putString(ARG_KEY, key) }
            }
        }
    }
}
