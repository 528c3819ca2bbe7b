/*
 * Builds and shows a dropdown popup menu for the article reader. It fills a card with rows in the
 * order given by the ArticleReaderMenuOrder string array and colors every row for light or dark
 * mode. show must be called first: it stores the listener, creates the PopupWindow and anchors it
 * below a view. Tapping a row notifies the listener and then closes the window after a short
 * delay, while the font size buttons report an increase or decrease and leave the menu open. The
 * caller can then update the percentage label through setFontSizeText and close the menu with
 * dismiss, which posts to the main thread.
 */
package at.apa.pdfwlclient.ui.articlereader

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import at.apa.pdfwlclient.data.model.issue.NewsItem
import at.apa.pdfwlclient.whitelabel.R

import app.config.AppConfig
import app.util.ViewUtils
import articlereader.ArticleMenuItem

// This class is used to show the popup menu of the article reader
class ArticleReaderPopupMenu internal constructor(
    private val context: Context,
    private val viewUtils: ViewUtils,
    private val assetsHelper: AppConfig
) {

    /**
     * Holds the window from the latest show and is set to null by dismissPopup, so isShowing is
     * false before the first show and after the current window is dismissed.
     */
    private var popupWindow: PopupWindow? = null
    private var listener: Listener? = null
    /**
     * Label of the font size row from the latest show; it is not cleared when the window closes,
     * so it stays set until another show replaces it.
     */
    private var fontSizeView: TextView? = null
    /**
     * Used only after a regular menu row is tapped; the font size buttons do not close the menu.
     */
    private val dismissDelayMillis = 200L

    // Listener interface to react to the menu actions
    interface Listener {
        /**
         * Called with the tapped row's type; the menu closes itself afterwards.
         */
        fun onMenuItemSelected(menuType: ArticleMenuItem)
        /**
         * Receives true from the increase button and false from decrease; the menu stays open, so
         * the caller can refresh the label via setFontSizeText.
         */
        fun onFontSizeChanged(increase: Boolean)
    }

    /**
     * Inflates one row using the container as parent for its layout parameters but without
     * attaching it, then appends it at the end, so rows appear in call order. The container must
     * be non-null or the final addView throws.
     */
    private fun addMenuItem(inflater: LayoutInflater, container: LinearLayout?, titleResId: Int, iconResId: Int, menuType: ArticleMenuItem, isDarkMode: Boolean) {
        val itemView = inflater.inflate(R.layout.articlereader_menu_item_single, container, false)

        //Apply title and icon
        itemView.findViewById<TextView>(R.id.articlereader_menu_title).text = context.getString(titleResId)
        itemView.findViewById<ImageView>(R.id.articlereader_menu_icon).setImageResource(iconResId)

        // Set click listener
        itemView.findViewById<LinearLayout>(R.id.articlereader_menu_root).setOnClickListener {
            // The listener runs before the dismissal is scheduled, so during the callback
            // isShowing is still true.
            listener?.onMenuItemSelected(menuType)
            scheduleDismiss(dismissDelayMillis)
        }

        //Apply colors
        val title = itemView.findViewById<TextView>(R.id.articlereader_menu_title)
        applyTextColor(title, isDarkMode)
        val icon = itemView.findViewById<ImageView>(R.id.articlereader_menu_icon)
        applyIconTint(icon, isDarkMode)

        container!!.addView(itemView)
    }

    /**
     * Adds a separator row in the current mode's divider color, using the same inflate-then-append
     * pattern as addMenuItem.
     */
    private fun addDivider(inflater: LayoutInflater, container: LinearLayout?, isDarkMode: Boolean) {
        val dividerView = inflater.inflate(R.layout.articlereader_menu_item_divider, container, false)
        val divider = dividerView.findViewById<View>(R.id.articlereader_menu_divider)
        applyDividerColor(divider, isDarkMode)

        container!!.addView(dividerView)
    }

    /**
     * Adds the row with the percentage label between the decrease and increase buttons; the label
     * text is used exactly as given.
     */
    private fun addFontSizeItem(inflater: LayoutInflater, container: LinearLayout?, fontSizeInPercent: String?, decreaseIconResId: Int, increaseIconResId: Int, isDarkMode: Boolean) {
        val fontsizeView = inflater.inflate(R.layout.articlereader_menu_item_fontsize, container, false)

        val fontsize = fontsizeView.findViewById<TextView>(R.id.articlereader_menu_fontsize)
        fontsize.text = fontSizeInPercent
        // Kept so setFontSizeText can change the label while the menu is open; if the order array
        // lists FONTSIZE more than once, only the last such row is updated.
        fontSizeView = fontsize

        // Decrease font size. Call listener with false to indicate a decrease
        val decreaseButton = fontsizeView.findViewById<ImageButton>(R.id.articlereader_menu_decreasesize)
        decreaseButton.setImageResource(decreaseIconResId)
        // No dismissal is scheduled here, so repeated taps work while the menu stays visible.
        decreaseButton.setOnClickListener {
            if (listener != null) {
                listener!!.onFontSizeChanged(false)
            }
        }

        // Increase font size. Call listener with true to indicate an increase
        val increaseButton = fontsizeView.findViewById<ImageButton>(R.id.articlereader_menu_increasesize)
        increaseButton.setImageResource(increaseIconResId)
        increaseButton.setOnClickListener {
            if (listener != null) {
                listener!!.onFontSizeChanged(true)
            }
        }

        // Apply colors
        applyTextColor(fontsize, isDarkMode)
        // The buttons are looked up again as ImageView to tint them; ImageButton extends
        // ImageView, so these are the same views as above.
        val increaseIcon = fontsizeView.findViewById<ImageView>(R.id.articlereader_menu_increasesize)
        applyIconTint(increaseIcon, isDarkMode)
        val decreaseIcon = fontsizeView.findViewById<ImageView>(R.id.articlereader_menu_decreasesize)
        applyIconTint(decreaseIcon, isDarkMode)
        val dividerIncrease = fontsizeView.findViewById<View>(R.id.articlereader_menu_divider_increasesize)
        applyDividerColor(dividerIncrease, isDarkMode)
        val dividerDecrease = fontsizeView.findViewById<View>(R.id.articlereader_menu_divider_decreasesize)
        applyDividerColor(dividerDecrease, isDarkMode)

        container!!.addView(fontsizeView)
    }

    /**
     * Walks the configured order and turns each known key into a row; keys not handled by the when
     * are skipped, and a key listed twice produces two rows.
     */
    private fun addMenuItems(inflater: LayoutInflater, container: LinearLayout?, currentNewsItem: NewsItem,
                             showEPaperButton: Boolean, isHtmlOnly: Boolean, currentFontSize: String?, isDarkMode: Boolean) {


        // Get the menu order from the resources
        // This array defines the order of the menu items
        val menuOrder = context.resources.getStringArray(R.array.ArticleReaderMenuOrder)

        for (item in menuOrder) {
            // SEARCH, TTS, PRINT and SHARE depend on AppConfig flags, and PDFREADER needs
            // showEPaperButton and not isHtmlOnly. DIVIDER, DARKMODE, BOOKMARK and FONTSIZE are
            // always added when listed, so a divider can end up next to another divider or at an
            // edge when the rows around it are hidden.
            when (item) {
                "DIVIDER" -> this.addDivider(inflater, container, isDarkMode)
                "SEARCH" -> {if (assetsHelper.isArticlereaderShowSearchbutton()) {this.addMenuItem(inflater, container, R.string.articlereader_menu_search, R.drawable.ic_articlereader_menu_search, ArticleMenuItem.SEARCH, isDarkMode)}}
                "DARKMODE" -> {val title = if (isDarkMode) R.string.articlereader_menu_darkmode_off else R.string.articlereader_menu_darkmode
                    // The row offers the opposite of the current state: in dark mode it shows the
                    // darkmode_off title and icon, otherwise the plain ones; both report
                    // ArticleMenuItem.DARKMODE.
                    val icon = if (isDarkMode) R.drawable.ic_articlereader_menu_darkmode_off else R.drawable.ic_articlereader_menu_darkmode
                    this.addMenuItem(inflater, container, title, icon, ArticleMenuItem.DARKMODE, isDarkMode)}
                "BOOKMARK" ->  {
                    // Same toggle pattern driven by the article's bookmark state: a bookmarked
                    // item gets the "off" title and the filled icon.
                    val title = if (currentNewsItem.isBookmarked) R.string.articlereader_menu_bookmark_off else R.string.articlereader_menu_bookmark
                    val icon = if (currentNewsItem.isBookmarked) R.drawable.ic_articlereader_menu_bookmark_filled else R.drawable.ic_articlereader_menu_bookmark
                    this.addMenuItem(inflater, container, title, icon, ArticleMenuItem.BOOKMARK, isDarkMode)}
                "PDFREADER" -> {if (showEPaperButton && !isHtmlOnly) {
                    // For example, showEPaperButton true with isHtmlOnly true gives no PDF reader
                    // row.
                    this.addMenuItem(inflater, container, R.string.articlereader_menu_pdfreader, R.drawable.ic_articlereader_menu_pdfreader, ArticleMenuItem.PDFREADER, isDarkMode)}}
                "TTS" -> {if (assetsHelper.isReaderShowAudioButton()) this.addMenuItem(inflater, container, R.string.articlereader_menu_audioreader, R.drawable.ic_articlereader_menu_tts, ArticleMenuItem.TTS, isDarkMode)}
                "PRINT" -> {if (assetsHelper.isArticlereaderShowPrintbutton()) {this.addMenuItem(inflater, container, R.string.articlereader_menu_print, R.drawable.ic_articlereader_menu_print, ArticleMenuItem.PRINT, isDarkMode)}}
                "SHARE" -> {if (assetsHelper.isArticlereaderShowSharebutton()) {this.addMenuItem(inflater, container, R.string.articlereader_menu_share, R.drawable.ic_articlereader_menu_share, ArticleMenuItem.SHARE, isDarkMode)}}
                "FONTSIZE" -> {this.addFontSizeItem(inflater, container, currentFontSize, R.drawable.ic_articlereader_menu_decreasesize, R.drawable.ic_articlereader_menu_increasesize, isDarkMode)}
            }
        }
    }

    /**
     * The content view is inflated without a parent because a PopupWindow supplies none; the lint
     * check for that is suppressed.
     */
    @SuppressLint("InflateParams")
    fun show(
        listener: Listener, anchor: View,
        currentNewsItem: NewsItem,
        showEPaperButton: Boolean,
        isHtmlOnly: Boolean,
        currentFontSize: String,
        isDarkMode: Boolean
    ) {
        // Replaces any earlier listener; rows from earlier shows then report to this one, since
        // their click lambdas read the field.
        this.listener = listener
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view =
            inflater.inflate(
                R.layout.articlereader_menu_popupwindow,
                null
            )
        val popupWindowCard = view.findViewById<CardView>(R.id.popupwindow)
        val container = view.findViewById<LinearLayout>(R.id.popupwindow_container)
        // Only the card color is set here; each row colors itself as it is added.
        applyCardBackground(popupWindowCard, isDarkMode)
        // WRAP_CONTENT lets the window size itself to the rows added next. The field now points to
        // the new window, so a dismissal scheduled for an earlier window closes only that earlier
        // one.
        popupWindow =
            PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) // this is the outer layout that contains the LinearLayout

        // Rows are added before the window is shown.
        addMenuItems(inflater, container, currentNewsItem, showEPaperButton, isHtmlOnly, currentFontSize, isDarkMode)

        popupWindow?.apply {
            // Touches outside close the window, and focus lets it receive keys such as back; the
            // transparent drawable leaves the card as the only visible background.
            this.isOutsideTouchable = true
            this.isFocusable = true
            this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The negative y offset (16 dp converted to pixels) moves the popup up so it overlaps
            // the anchor's lower edge by that amount. Here popupWindow refers to the field, which
            // is the same object as this.
            popupWindow?.showAsDropDown(anchor, 0, viewUtils.dpToPx(-16f))
        }
    }

    // This function is used to dismiss the popup window with a delay
    fun scheduleDismiss(delayMillis: Long = 0L) {
        // Posting on the main looper allows calls from any thread. A zero delay still runs only
        // after the current message. Pending posts are never cancelled; each one closes only the
        // window that was showing when it was scheduled, and dismissPopup tolerates a null or
        // hidden window.
        val target = popupWindow
        Handler(Looper.getMainLooper()).postDelayed({
            // When the field still holds the scheduled window, dismissPopup closes it and clears
            // the field. Otherwise a newer window was shown in the meantime, so only the old
            // window is closed and the newer one, along with the field, is left untouched.
            if (popupWindow === target) {
                dismissPopup()
            } else {
                target?.let { if (it.isShowing) it.dismiss() }
            }
        }, delayMillis)
    }

    // Helper functions to apply colors based on dark mode
    private fun applyCardBackground(cardView: CardView, isDarkMode: Boolean) {
        // Each apply helper picks the darkmode color resource when isDarkMode is true and the
        // light one otherwise.
        cardView.setCardBackgroundColor(if (isDarkMode) ContextCompat.getColor(context, R.color.articlereader_popupmenu_background_darkmode) else ContextCompat.getColor(context, R.color.articlereader_popupmenu_background))
    }

    private fun applyDividerColor(divider: View, isDarkMode: Boolean) {
        divider.setBackgroundColor(if (isDarkMode) ContextCompat.getColor(context, R.color.articlereader_popupmenu_divider_darkmode) else ContextCompat.getColor(context, R.color.articlereader_popupmenu_divider))
    }

    private fun applyTextColor(textView: TextView, isDarkMode: Boolean) {
        textView.setTextColor(if (isDarkMode) ContextCompat.getColor(context, R.color.articlereader_popupmenu_text_darkmode) else ContextCompat.getColor(context, R.color.articlereader_popupmenu_text))
    }

    private fun applyIconTint(icon: ImageView, isDarkMode: Boolean) {
        // setColorFilter tints the icon drawable with the chosen color.
        icon.setColorFilter(if (isDarkMode) ContextCompat.getColor(context, R.color.articlereader_popupmenu_icon_darkmode) else ContextCompat.getColor(context, R.color.articlereader_popupmenu_icon))
    }

    /**
     * Closes the current window if it is visible and clears the field, so isShowing reports false
     * until the next show.
     */
    private fun dismissPopup() {
        popupWindow?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        popupWindow = null
    }

    /**
     * True only while a window from show exists and is on screen.
     */
    val isShowing: Boolean
        get() = popupWindow?.isShowing == true

    /**
     * The property's JVM getter is already named isShowing(), so this function needs another JVM
     * name to avoid a signature clash; Kotlin callers still call it as isShowing().
     */
    @JvmName("isShowingNow")
    fun isShowing(): Boolean = isShowing

    /**
     * The delay is zero but the call is still posted, so the window closes after the current
     * main-thread message rather than during this call.
     */
    fun dismiss() = scheduleDismiss()

    // Set the font size percentage text view
    fun setFontSizeText(fontSizeInPercent: Int) {
        fontSizeView?.let {
            it.text = context.getString(R.string.articlereader_menu_fontsize_placeholder, fontSizeInPercent)
        }
    }
}
