package app.util

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Sets the given margins (in px) on the view's MarginLayoutParams; a null value keeps the current
 * margin. Views without margin layout params are left unchanged.
 */
fun View.setMargins(left: Float? = null, top: Float? = null, right: Float? = null, bottom: Float? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(
        left?.roundToInt() ?: params.leftMargin,
        top?.roundToInt() ?: params.topMargin,
        right?.roundToInt() ?: params.rightMargin,
        bottom?.roundToInt() ?: params.bottomMargin
    )
    layoutParams = params
}

fun View.setMargins(bottomMargin: Float? = null, marginBottom: Float? = null) = setMargins(bottom = bottomMargin ?: marginBottom)

@JvmName("setViewMargins")
fun setMargins(view: View, left: Float?, top: Float?, right: Float?, bottom: Float?) = view.setMargins(left, top, right, bottom)

/**
 * Adds a vertical divider between the rows, drawn with the given drawable.
 */
fun RecyclerView.addDivider(@DrawableRes drawableRes: Int) {
    val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
    ContextCompat.getDrawable(context, drawableRes)?.let { divider.setDrawable(it) }
    addItemDecoration(divider)
}

/**
 * Moves the accessibility focus to this view, so a screen reader reads it out next.
 */
fun View.accessibilityClick() {
    post { performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null) }
}

/**
 * Converts dp to px with the density of this view's resources, rounded to the nearest pixel.
 */
fun View.viewDpToPx(dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).roundToInt()
