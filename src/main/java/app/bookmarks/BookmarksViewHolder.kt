package app.bookmarks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.BookmarkItemBinding
import at.apa.pdfwlclient.data.model.Bookmark
import at.apa.pdfwlclient.whitelabel.R

/**
 * Row of the bookmarks list. Outside edit mode a tap opens the bookmark and a long tap starts the
 * selection; in edit mode a tap toggles the row's selection.
 */
class BookmarksViewHolder(itemView: View, private val bookmarksCallback: BookmarksCallback) :
    RecyclerView.ViewHolder(itemView) {

    private val binding = BookmarkItemBinding.bind(itemView)

    fun bind(bookmark: Bookmark, position: Int) {
        binding.bookmarkMutationName.text = bookmark.issueTitle
        binding.bookmarkDate.text = bookmark.issueDate
        binding.bookmarkHeader.text = bookmark.newsItemName
        binding.bookmarkLead.text = bookmark.newsItemLead
        // The status icon marks bookmarks whose issue is on the device and can be opened.
        binding.bookmarkStatusIcon.visibility = if (bookmark.isReadable) View.VISIBLE else View.INVISIBLE
        updateReadState(position, bookmarksCallback.isItemSelected(position))

        itemView.setOnClickListener {
            if (bookmarksCallback.isInEditMode) {
                bookmarksCallback.onItemClicked(bindingAdapterPosition)
            } else {
                bookmarksCallback.onBookmarkOpened(bookmark)
            }
        }
        itemView.setOnLongClickListener {
            bookmarksCallback.onItemSelected(bindingAdapterPosition)
            true
        }
    }

    /**
     * Shows the row's selection mark: visible only in edit mode, checked when the row is selected.
     */
    fun updateReadState(position: Int, isSelected: Boolean) {
        binding.selectionIcon.visibility = if (bookmarksCallback.isInEditMode) View.VISIBLE else View.GONE
        binding.selectionIcon.setImageResource(
            if (isSelected) R.drawable.ic_check_circle_24dp else R.drawable.ic_radio_button_unchecked_24dp
        )
    }
}
