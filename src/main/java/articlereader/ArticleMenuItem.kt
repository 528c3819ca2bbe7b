/*
 * Nine enum constants naming reader actions, plus a DIVIDER entry.
 */
package articlereader

enum class ArticleMenuItem {
    TTS, BOOKMARK, SHARE, PRINT, SEARCH, PDFREADER, FONTSIZE, DARKMODE, DIVIDER
}
