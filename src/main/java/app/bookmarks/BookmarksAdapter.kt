/*
 * Backs the bookmarks RecyclerView with a private mutable copy of the list passed to setBookmarks.
 * Rows are built with the callback from setCallback, which must be set before the first
 * onCreateViewHolder because the field is lateinit. removeBookmarks and markAsRead change that
 * list in place and send per-row notifications. Payload binds only switch a row's read state.
 */
package app.bookmarks

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.data.model.Bookmark
import at.apa.pdfwlclient.whitelabel.R
import timber.log.Timber

/**
 * BookmarksAdapter holds the list of bookmarks
 */
class BookmarksAdapter : RecyclerView.Adapter<BookmarksViewHolder>() {

    private var bookmarks: MutableList<Bookmark> = ArrayList()
    private lateinit var bookmarksCallback: BookmarksCallback

    /**
     * Indexes the adapter's own copy and throws for a position outside 0 until getItemCount().
     */
    fun getBookmark(position: Int) = bookmarks[position]

    fun setCallback(bookmarksCallback: BookmarksCallback) {
        this.bookmarksCallback = bookmarksCallback
    }

    override fun onBindViewHolder(holder: BookmarksViewHolder, position: Int) {
        holder.bind(bookmarks[position], position)
    }

    override fun onBindViewHolder(holder: BookmarksViewHolder, position: Int, payloads: MutableList<Any?>) {
        Timber.v("onBindViewHolder position=$position, holder=$holder, payloads=$payloads")
        // With no payloads, super performs a full bind through the two-argument overload. Payloads
        // other than the two integers are ignored.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else for (p in payloads) {
            // integer payloads 8 and 9 switch the row's read state on and off
            if (p is Int && 8 == p) {
                holder.updateReadState(position, true)
            } else if (p is Int && 9 == p){
                holder.updateReadState(position, false)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarksViewHolder {
        return BookmarksViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_bookmark_new,
            parent,
            false), bookmarksCallback)
    }

    override fun getItemCount(): Int {
        return bookmarks.size
    }

    fun removeBookmarks(bookmarksToDelete: List<String>) {
        // Walking backwards keeps the indices still to be visited valid after removeAt. Every row
        // that is kept is also rebound. For the list a, b, c with b deleted, c is changed at 2, b
        // is removed at 1 and a is changed at 0.
        for (i in bookmarks.size - 1 downTo 0) {
            if (bookmarksToDelete.contains(bookmarks[i].newsItemId)) {
                bookmarks.removeAt(i)
                notifyItemRemoved(i)
            } else {
                notifyItemChanged(i)
            }
        }

    }

    fun setBookmarks(bookmarkModel: List<Bookmark>) {
        // Copies the list so that later removals do not touch the caller's list. No change is
        // notified here.
        bookmarks = bookmarkModel.toMutableList()
    }

    /**
     * Every bookmark with this issue id is marked readable and rebound, and the others are left
     * untouched.
     */
    fun markAsRead(issueId: String) {
        val count = bookmarks.size
        for (i in 0 until count) {
            if (bookmarks[i].issueId == issueId) {
                bookmarks[i].readable = true
                notifyItemChanged(i)
            }
        }
    }

}
