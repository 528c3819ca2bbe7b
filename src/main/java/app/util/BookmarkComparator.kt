package app.util

import at.apa.pdfwlclient.data.model.Bookmark

/**
 * Orders bookmarks by issue date, newest first; bookmarks without a date come last. The dates are
 * parsed with [DateUtil.parseMpsDate].
 */
class BookmarkComparator(private val dateUtil: DateUtil) : Comparator<Bookmark> {
    override fun compare(bookmark1: Bookmark, bookmark2: Bookmark): Int =
        compareValues(
            bookmark2.issueDate?.let { dateUtil.parseMpsDate(it) },
            bookmark1.issueDate?.let { dateUtil.parseMpsDate(it) }
        )
}
