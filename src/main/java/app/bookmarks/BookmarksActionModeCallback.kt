/*
 * Drives the contextual action bar for selecting and deleting bookmarks. onCreateActionMode
 * inflates the menu and keeps the mode and menu, and updateSelectionTitle later uses both to show
 * the selection count and to enable or grey out the delete item. Item clicks and the end of the
 * mode are passed on to the fragment given to setFragment, which must be a BookmarksFragment and
 * be set before the mode is destroyed.
 */
package app.bookmarks

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.util.ViewUtils
import at.apa.pdfwlclient.ui.main.personal.bookmarks.BookmarksFragment
import at.apa.pdfwlclient.whitelabel.R

class BookmarksActionModeCallback(private val context: Context, private val viewUtil: ViewUtils) :
    ActionMode.Callback {

    private var actionMode: ActionMode? = null
    private var menu: Menu? = null
    private var fragment: Fragment? = null

    /**
     * Enables or disables the delete item and tints its icon to match. It does nothing until
     * onCreateActionMode has stored the menu.
     */
    private fun updateIconTint(isClickable: Boolean) {
        val tintNormal = ContextCompat.getColor(context, R.color.toolbar_action_icon_tint)
        val tintDisabled = ContextCompat.getColor(context, R.color.toolbar_action_icon_tint_disabled)
        var color = tintNormal
        if (!isClickable) color = tintDisabled
        if (menu != null) {
            val item = menu!!.findItem(R.id.menu_edit_delete_bookmarks)
            item.isEnabled = isClickable
            viewUtil.tintDrawable(item.icon, color)
        }
    }

    /**
     * A count of 0 clears the title and disables delete, and any other count enables it. The call
     * is ignored while no action mode exists.
     */
    fun updateSelectionTitle(selected: Int) {
        if (actionMode != null) {
            if (selected == 0) {
                actionMode!!.title = ""
                updateIconTint(false)
            } else {
                // For example, 3 selected gives "3 " followed by the zalnolor_selected string.
                actionMode!!.title =
                    selected.toString() + " " + fragment?.requireActivity()?.resources?.getString(
                        R.string.zalnolor_selected
                    )
                updateIconTint(true)
            }
        }
    }

    /**
     * Returns true without changing anything, because all menu state is set in onCreateActionMode
     * and updateIconTint.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    /**
     * The cast is non-null, so setFragment must have been given a BookmarksFragment before the
     * mode ends.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        (fragment as BookmarksFragment).exitActionMode(true)
    }

    /**
     * Both items are only forwarded to the fragment, and the method returns false in every case.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_edit_selectall -> {
                (fragment as BookmarksFragment?)?.toggleAllSelection()
            }
            R.id.menu_edit_delete_bookmarks -> {
                (fragment as BookmarksFragment?)?.deleteSelectedBookmarks()
            }
        }
        return false
    }

    /**
     * Keeps the mode and menu so that updateSelectionTitle can change the title and the delete
     * item later. Both icons start with the normal tint.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        this.actionMode = mode
        this.menu = menu
        val menuInflater = mode.menuInflater
        menuInflater.inflate(R.menu.menu_bookmarks_actionmode, menu)
        val color = ContextCompat.getColor(context, R.color.toolbar_action_icon_tint)
        viewUtil.tintDrawable(menu.findItem(R.id.menu_edit_delete_bookmarks).icon, color)
        viewUtil.tintDrawable(menu.findItem(R.id.menu_edit_selectall).icon, color)
        return true
    }

    fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }
}
