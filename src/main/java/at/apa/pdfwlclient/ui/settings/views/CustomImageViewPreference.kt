/*
 * Keeps a logo on the row. The app logo is set when no icon comes from XML, and each bind makes
 * the icon view visible and lets it keep the image's aspect ratio.
 */
package at.apa.pdfwlclient.ui.settings.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import at.apa.pdfwlclient.whitelabel.R

/**
 * Clickable settings row that shows a logo image after its title.
 */
class CustomImageViewPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : Preference(context, attrs) {

    init {
        if (icon == null) setIcon(R.drawable.ic_app_logo)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        (holder.findViewById(android.R.id.icon) as? ImageView)?.apply {
            visibility = View.VISIBLE
            adjustViewBounds = true
        }
    }
}
