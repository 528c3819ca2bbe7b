/*
 * Describes the pages of a user-guidance pager, each as three resource ids: a header string, a
 * body string and a drawable. A fixed list of four gesture pages covers the PDF reader, and a
 * builder creates the article-reader menu pages according to which optional buttons are shown.
 * Only ids are stored, so the text and images are resolved wherever a page is rendered. Each list
 * keeps the order in which its entries are added, and that order is the paging order.
 */
package at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import at.apa.pdfwlclient.whitelabel.R

/**
 * As a data class, two pages are equal when all three ids match.
 */
data class UserGuidancePagerObject(
    @StringRes val header: Int,
    @StringRes val text: Int,
    @DrawableRes val drawable: Int
) {
    companion object {
        /**
         * Built once when the companion is initialised and shared by every caller, in the order
         * tap, swipe, pinch, double tap.
         */
        val pagerObjects = listOf(
            UserGuidancePagerObject(R.string.userguidance_showgestures_pdfreader_tap, R.string.userguidance_showgestures_pdfreader_tap_description, R.drawable.ic_guidance_gesture_tap),
            UserGuidancePagerObject(R.string.userguidance_showgestures_pdfreader_swipe, R.string.userguidance_showgestures_pdfreader_swipe_description, R.drawable.ic_guidance_gesture_swipe),
            UserGuidancePagerObject(R.string.userguidance_showgestures_pdfreader_pinch, R.string.userguidance_showgestures_pdfreader_pinch_description, R.drawable.ic_guidance_gesture_pinch),
            UserGuidancePagerObject(R.string.userguidance_showgestures_pdfreader_doubletap, R.string.userguidance_showgestures_pdfreader_doubletap_description, R.drawable.ic_guidance_gesture_doubletap))

        /**
         * Five pages are unconditional and five depend on the flags, so the result has between 5
         * and 10 entries. With every flag false it is content, bookmark, font increase, font
         * decrease and dark mode; with every flag true all ten appear, with the optional pages in
         * the order written here.
         */
        fun createMenuPagerObjects(
            showAudioButton: Boolean, showShareButton: Boolean, showPrintButton: Boolean,
            showSearchButton: Boolean, showEPaperButton: Boolean
        ): List<UserGuidancePagerObject> {
            // buildList returns a read-only list, so callers cannot change the page set after it
            // is built.
            return buildList {
                add(
                    UserGuidancePagerObject(
                        R.string.articlereader_menu_content,
                        R.string.userguidance_articlereader_menu_content,
                        R.drawable.ic_articlereader_contentmenu
                    )
                )
                // The audio page, when present, sits between the content page and the bookmark
                // page.
                if (showAudioButton) {
                    add(
                        UserGuidancePagerObject(
                            R.string.articlereader_menu_audioreader,
                            R.string.userguidance_articlereader_menu_audioreader,
                            R.drawable.ic_articlereader_menu_tts
                        )
                    )
                }
                // The bookmark page is unconditional and so always follows content and any audio
                // page.
                add(
                    UserGuidancePagerObject(
                        R.string.articlereader_menu_bookmark,
                        R.string.userguidance_articlereader_menu_bookmark,
                        R.drawable.ic_articlereader_menu_bookmark
                    )
                )
                if (showShareButton) {
                    add(
                        UserGuidancePagerObject(
                            R.string.articlereader_menu_share,
                            R.string.userguidance_articlereader_menu_share,
                            R.drawable.ic_articlereader_menu_share
                        )
                    )
                }
                if (showPrintButton) {
                    add(
                        UserGuidancePagerObject(
                            R.string.articlereader_menu_print,
                            R.string.userguidance_articlereader_menu_printarticle,
                            R.drawable.ic_articlereader_menu_print
                        )
                    )
                }
                if (showSearchButton) {
                    add(
                        UserGuidancePagerObject(
                            R.string.articlereader_menu_search,
                            R.string.userguidance_articlereader_menu_search,
                            R.drawable.ic_articlereader_menu_search
                        )
                    )
                }
                if (showEPaperButton) {
                    add(
                        UserGuidancePagerObject(
                            R.string.articlereader_menu_pdfreader,
                            R.string.userguidance_articlereader_menu_epaper,
                            R.drawable.ic_articlereader_menu_pdfreader
                        )
                    )
                }
                // The three font-size and dark-mode pages are unconditional and always close the
                // list.
                addAll(
                    listOf(
                        UserGuidancePagerObject(
                            R.string.articlereader_menu_fontsize_increase,
                            R.string.userguidance_articlereader_menu_increasefontsize,
                            R.drawable.ic_articlereader_menu_increasesize
                        ),
                        UserGuidancePagerObject(
                            R.string.articlereader_menu_fontsize_decrease,
                            R.string.userguidance_articlereader_menu_decreasefontsize,
                            R.drawable.ic_articlereader_menu_decreasesize
                        ),
                        UserGuidancePagerObject(
                            R.string.articlereader_menu_darkmode,
                            R.string.userguidance_articlereader_menu_darkmode,
                            R.drawable.ic_articlereader_menu_darkmode
                        )
                    )
                )
            }
        }
    }
}
