/*
 * Colours the category title on each bind, after the base class has filled in the row. A row
 * without a TextView under android.R.id.title is left as it is.
 */
package at.apa.pdfwlclient.ui.settings.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import at.apa.pdfwlclient.whitelabel.R

/**
 * Settings category whose title is shown in the app's accent colour.
 */
class CustomPreferenceCategory @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : PreferenceCategory(context, attrs) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        (holder.findViewById(android.R.id.title) as? TextView)
            ?.setTextColor(ContextCompat.getColor(context, R.color.accent))
    }
}
