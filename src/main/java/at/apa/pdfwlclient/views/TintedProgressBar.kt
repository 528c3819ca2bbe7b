/*
 * A ProgressBar that tints its drawable once, at construction. The color is the theme's
 * colorAccent, or the tint_color attribute when that is set. Only the drawable that matches
 * isIndeterminate at that moment is tinted.
 */
package at.apa.pdfwlclient.views

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ProgressBar
import at.apa.pdfwlclient.whitelabel.R

class TintedProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.colorAccent, typedValue, true)
        var tintColor = typedValue.data

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                it,
                R.styleable.TintedProgressBar,
                0,
                0
            )
            // The hasValue check keeps the accent color when the attribute is absent.
            if (typedArray.hasValue(R.styleable.TintedProgressBar_tint_color)) {
                tintColor = typedArray.getColor(R.styleable.TintedProgressBar_tint_color, tintColor)
            }
            typedArray.recycle()
        }

        if (isIndeterminate) {
            // mutate() gives this bar its own drawable state, so the filter does not tint other
            // views sharing the same drawable.
            indeterminateDrawable.mutate().also {
                applyTint(it, tintColor)
            }
        } else {
            progressDrawable.mutate().also {
                applyTint(it, tintColor)
            }
        }
    }

    /**
     * SRC_ATOP paints the color only over the drawable's opaque pixels, keeping its shape and
     * alpha. API 29 (Q) and later use BlendModeColorFilter, while older versions use the
     * PorterDuff overload.
     */
    private fun applyTint(drawable: Drawable, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }
}
