/*
 * Bookmarks two articles of the downloaded issue 1001 and long-presses the first list entry to
 * enter edit mode. It then deletes that entry through the delete menu item and confirms the
 * AlertDialog. Afterwards the list must hold one title and have left edit mode, its titles must
 * match, in order, the names stored in the app's bookmark database, and the reader must show the
 * deleted article as not bookmarked.
 */
package at.apa.pdfwlclient.ui.main.personal.bookmarks

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.whitelabel.R
import issue.open.IssueDownloads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.AppHost
import testing.ArticleMenuSteps
import testing.HostRunner

/** Bookmarks are deleted in the list's action mode, after the user confirms. */
@RunWith(HostRunner::class)
class BookmarksActionModeTest {

    @Test
    fun aSelectedBookmarkIsDeletedInActionModeAfterConfirming() {
        val main = IssueDownloads.download("1001")
        BookmarkSteps.bookmark(main, "1001001")
        BookmarkSteps.bookmark(main, "1001003")
        val list = BookmarkSteps.bookmarks(main)
        assertTrue(AppHost.waitFor { BookmarkSteps.titles(list).size == 2 })
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        // The view holder exists only after layout; without this wait the long click below would
        // dereference null.
        AppHost.waitFor { recycler.findViewHolderForAdapterPosition(0) != null }
        val selected = BookmarkSteps.titles(list)[0]
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        // A never-true condition makes this a pause of up to 500 ms, giving the action mode time
        // to start before it is checked.
        AppHost.waitFor(500) { false }
        assertTrue(list.isInEditMode)
        main.window.decorView.findViewById<View>(R.id.menu_edit_delete_bookmarks).performClick()
        AppHost.waitFor(500) { false }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.bookmarks_delete_dialog_text), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(AppHost.waitFor { BookmarkSteps.titles(list).size == 1 })
        assertFalse(selected in BookmarkSteps.titles(list))
        assertFalse(list.isInEditMode)
        val left = BookmarkSteps.titles(list)
        // The database is read on the IO helper and its names are compared in order with the
        // titles the adapter still shows.
        assertTrue(AppHost.waitFor { IssueDownloads.onIo { main.dataManager.getBookmarks().blockingGet().map { it.newsItemName } } == left })

        // the reader shows the deleted article without its bookmark
        val reader = ArticleMenuSteps.reader(main, if (selected == "Heimsieg im Derby") "1001003" else "1001001")
        assertTrue(AppHost.waitFor { reader.getCurrentNewsItem()?.isBookmarked == false })
    }
}
