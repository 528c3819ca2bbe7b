/*
 * Collects small Android view helpers: click debouncing, dp and px conversion, screen size and
 * tablet padding, text height measurement, back and forward menu state for a WebView, keyboard
 * hiding, no-connection and empty-state panels, menu icon tinting and delayed visibility.
 * calculateContentPadding, measureTextHeight and actionBarHeight use the Context given to the
 * constructor. getDisplaySize, tintMenuIcons and showNoConnection use a Context passed in or the
 * target view's own. The delayed helpers post to a message queue instead of acting at once, so
 * their effect comes after the call returns.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Display
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import at.apa.pdfwlclient.whitelabel.R
import kotlin.math.roundToInt
import timber.log.Timber

/**
 * Holds no view state of its own; every helper works on the views and menus passed to it.
 */
class ViewUtils (private val context: Context) {

    private fun enableClickable(view: View) {
        view.isClickable = true
    }

    /**
     * Hiding uses INVISIBLE, so the view keeps its layout space.
     */
    private fun setVisibleOrInvisible(status: Boolean, view: View) {
        if (status) view.visibility = View.VISIBLE else view.visibility =
                View.INVISIBLE
    }

    /**
     * The first call clears isClickable and posts a re-enable after 500 ms. Calls made inside that
     * window return at the guard without posting again, so only one re-enable is ever pending.
     */
    fun debounceClick(view: View) {
        if (!view.isClickable) return
        view.isClickable = false
        val multiClickTimeMillis = 500
        view.postDelayed({ enableClickable(view) }, multiClickTimeMillis.toLong())
    }

    /**
     * Returns the left and right padding as a two-element array with equal values. The padding
     * centres the tablet content width on the full screen width.
     */
    fun calculateContentPadding(): IntArray {
        val deviceDimensions = this.getDisplaySize(context)
        val leftAndRightPadding: Int
        val mScreenWidth = deviceDimensions[0]
        val tabletContentWidth =
                context.resources.getDimension(R.dimen.audioplayer_tablet_content_width).toInt()
        if (context.resources.getBoolean(R.bool.isTablet)) {
            // For example, a 1200 px screen with 800 px content gives 200 px on each side; phones
            // always get 0.
            leftAndRightPadding = (mScreenWidth - tabletContentWidth) / 2
        } else {
            leftAndRightPadding = 0
        }
        Timber.d("Audio -> calculateContentPadding: " + "mScreenWidth=" + mScreenWidth + ", tabletWidth=" + tabletContentWidth + ", leftPadding=" + leftAndRightPadding + ", rightPadding=" + leftAndRightPadding)
        return intArrayOf(leftAndRightPadding, leftAndRightPadding)
    }

    /**
     * Uses the system display density rather than the context's, rounding to the nearest pixel. At
     * density 3.0, 16 dp gives 48 px.
     */
    fun dpToPx(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels and falls back to 0 when the theme
     * does not define it.
     */
    val actionBarHeight: Int
        get() {
            val result = TypedValue()
            return if (context.theme.resolveAttribute(
                            android.R.attr.actionBarSize, result, true)
            ) TypedValue.complexToDimensionPixelSize(result.data,
                    context.resources.displayMetrics) else 0
        }

    /**
     * Reads the metrics of the default display through a display context and returns width at
     * index 0 and height at index 1. The Context parameter shadows the constructor's.
     */
    fun getDisplaySize(context: Context): IntArray {
        val mDeviceWidth: Int
        val mDeviceHeight: Int
        val displayDimensions = IntArray(2)
        val mDisplayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val mDisplay = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY)
        val displayMetrics = context.createDisplayContext(mDisplay).resources.displayMetrics
        mDeviceWidth = displayMetrics.widthPixels
        mDeviceHeight = displayMetrics.heightPixels
        displayDimensions[0] = mDeviceWidth
        displayDimensions[1] = mDeviceHeight
        return displayDimensions
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px A value in px (pixels) unit. Which we need to convert into dp
     * @return A float value to represent dp equivalent to px value
     */
    fun pxToDp(px: Float): Float {
        // Density dpi divided by 160 gives the scale, so at 480 dpi the scale is 3 and 300 px
        // becomes 100 dp.
        return px / (Resources.getSystem().displayMetrics.densityDpi / 160f)
    }

    /**
     * Manually computes text height for a given text, textSize, and view width.
     * You can then use this manually computed text height for a row's height, etc.
     *
     * @param text        your text
     * @param textSize    your textSize, in pixels
     * @param deviceWidth your view width (e.g. recyclerView.getWidth())
     */
    fun measureTextHeight(text: String, textSize: Int, deviceWidth: Int): Int {
        // A throwaway TextView is measured but never attached to a layout.
        val textView = TextView(context)
        textView.text = text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        // AT_MOST caps the width so the text wraps at deviceWidth, while UNSPECIFIED height lets
        // the view grow to fit every wrapped line.
        textView.measure(
                View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return textView.measuredHeight
    }

    /**
     * The menu must contain both the menu_back and menu_forward items. Each button is fully opaque
     * and enabled when the WebView can move in that direction, and dimmed to alpha 100 and
     * disabled otherwise.
     */
    fun updateNavigationButtons(webView: WebView, menu: Menu) {
        if (webView.canGoBack()) {
            menu.findItem(R.id.menu_back).icon?.alpha = 255
            menu.findItem(R.id.menu_back).isEnabled = true
        } else {
            menu.findItem(R.id.menu_back).icon?.alpha = 100
            menu.findItem(R.id.menu_back).isEnabled = false
        }
        if (webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).icon?.alpha = 255
            menu.findItem(R.id.menu_forward).isEnabled = true
        } else {
            menu.findItem(R.id.menu_forward).icon?.alpha = 100
            menu.findItem(R.id.menu_forward).isEnabled = false
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, so it works whichever view holds focus.
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * The layout must contain the three ids looked up here. All texts, the icon and the colours
     * come from the resource ids in config.
     */
    fun showNoConnection(config: NoConnectionState, noConnectionLayout: ConstraintLayout) {
        val header = noConnectionLayout.findViewById<TextView>(R.id.tv_noconnection_header)
        val text = noConnectionLayout.findViewById<TextView>(R.id.tv_noconnection_text)
        val icon = noConnectionLayout.findViewById<ImageView>(R.id.iv_noconnection_icon)
        icon.setImageResource(config.iconRes)
        header.setText(config.headerTextRes)
        text.setText(config.textRes)
        // SRC_IN recolours the icon's opaque pixels with the given colour and keeps its shape.
        icon.setColorFilter(ContextCompat.getColor(icon.context, config.iconColorRes), PorterDuff.Mode.SRC_IN)
        header.setTextColor(
                ContextCompat.getColor(header.context, config.headerTextColorRes)
        )
        text.setTextColor(ContextCompat.getColor(text.context, config.textColorRes))
    }

    /**
     * The layout must contain the four ids looked up here.
     */
    fun showNoContent(type: String, noContentLayout: ConstraintLayout) {
        val header = noContentLayout.findViewById<TextView>(R.id.tv_nocontent_header)
        val subheader = noContentLayout.findViewById<TextView>(R.id.tv_nocontent_subheader)
        val text = noContentLayout.findViewById<TextView>(R.id.tv_nocontent_text)
        val icon = noContentLayout.findViewById<ImageView>(R.id.iv_nocontent_icon)
        // The icon is made visible before the type is checked, so an unknown type shows the icon
        // with its previous image and texts unchanged.
        icon.visibility = View.VISIBLE
        when (type) {
            "NOCONTENT_TYPE_BOOKMARK" -> {
                icon.setImageResource(R.drawable.ic_bookmark_24dp)
                header.setText(R.string.nocontent_bookmark_header)
                subheader.setText(R.string.nocontent_bookmark_subheader)
                text.setText(R.string.nocontent_bookmark_text)
            }
            "NOCONTENT_TYPE_FENLATRO" -> {
                icon.setImageResource(R.drawable.ic_import_contacts_black_24dp)
                header.setText(R.string.nocontent_fenlatro_header)
                subheader.setText(R.string.nocontent_fenlatro_subheader)
                text.setText(R.string.nocontent_fenlatro_text)
            }
            "NOCONTENT_TYPE_ZALNOLOR" -> {
                icon.setImageResource(R.drawable.ic_import_contacts_black_24dp)
                header.setText(R.string.nocontent_zalnolor_header)
                subheader.setText(R.string.nocontent_zalnolor_subheader)
                text.setText(R.string.nocontent_zalnolor_text)
            }
        }
    }

    /**
     * Resolves the colour resource once and tints every item's icon; items without an icon are
     * skipped by tintDrawable.
     */
    fun tintMenuIcons(context: Context, menu: Menu, @ColorRes color: Int) {
        val colorInt = ContextCompat.getColor(context, color)
        for (i in 0 until menu.size()) {
            val drawable = menu.getItem(i).icon
            tintDrawable(drawable, colorInt)
        }
    }

    /**
     * Null drawables are ignored. The tint is applied to the wrapped drawable, which is not
     * returned to the caller.
     */
    fun tintDrawable(originalDrawable: Drawable?, @ColorInt tint: Int) {
        if (originalDrawable != null) {
            val wrappedDrawable = DrawableCompat.wrap(originalDrawable)
            DrawableCompat.setTint(wrappedDrawable, tint)
        }
    }

    /**
     * A null item is ignored; otherwise visibility simply follows the flag.
     */
    fun setMenuItemVisible(menuItem: MenuItem?, visible: Boolean) {
        menuItem?.let {
            if (visible) {
                menuItem.isVisible = true
            } else {
                menuItem.isVisible = false
            }
        }
    }

    /**
     * Posting to the main looper applies the change on the UI thread after the delay. Earlier
     * posts are not cancelled, so overlapping calls run in order of their due times and the last
     * one to run wins.
     */
    fun setViewVisibleDelayed(view: View?, visible: Boolean, delayInMilliseconds: Int) {
        view?.let {
            Handler(Looper.getMainLooper()).postDelayed(
                    { setVisibleOrInvisible(visible, view) },
                    delayInMilliseconds.toLong()
            )
        }
    }

    /**
     * The JvmName avoids a JVM signature clash with the getter the actionBarHeight property
     * already generates.
     */
    @JvmName("actionBarHeightCall")
    fun getActionBarHeight(): Int = actionBarHeight

    /**
     * Only delegates to setViewVisibleDelayed; no animation runs in this code.
     */
    fun animateVisibility(view: View?, visible: Boolean, delayInMilliseconds: Int) = setViewVisibleDelayed(view, visible, delayInMilliseconds)
}
