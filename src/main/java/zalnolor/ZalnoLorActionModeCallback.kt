/*
 * Drives the contextual action bar for selecting issues. onCreateActionMode inflates the menu and
 * keeps the mode and menu. setSelectedCount then updates the title and the delete item's enabled
 * state and tint. Item clicks and the end of the mode are forwarded to the fragment. setFragment
 * must be given a ZalnoLorFragment for actions to reach it, and while the fragment is null the
 * null-safe calls drop them.
 */
package zalnolor

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.ColorInt
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.util.ViewUtils
import at.apa.pdfwlclient.ui.main.personal.zalnolor.ZalnoLorFragment
import at.apa.pdfwlclient.whitelabel.R

class ZalnoLorActionModeCallback(private val context: Context, private val viewUtil: ViewUtils) : ActionMode.Callback {

    private var fragment: Fragment? = null
    private var actionMode: ActionMode? = null
    private var menu: Menu? = null

    fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }

    /**
     * Disables the delete action and greys it out, or enables and tints it normally. It does
     * nothing before onCreateActionMode has stored the menu.
     */
    private fun updateDeleteState(isClickable: Boolean) {
        @ColorInt val color: Int = if (isClickable) {
            ContextCompat.getColor(this.context, R.color.toolbar_action_icon_tint)
        } else {
            ContextCompat.getColor(this.context, R.color.toolbar_action_icon_tint_disabled)
        }

        this.menu?.let {
            val findItem = it.findItem(R.id.menu_edit_delete_issues)
            findItem.isEnabled = isClickable
            viewUtil.tintDrawable(findItem.icon, color)
        }
    }

    /**
     * A count of 0 clears the title and disables delete. For example, a count of 3 gives the title
     * "3 " followed by the selected label from resources, and enables delete.
     */
    fun setSelectedCount(count: Int) {
        this.actionMode?.let {
            if (count == 0) {
                it.title = ""
                updateDeleteState(false)
            } else {
                val zalnoLor: String? = fragment?.requireActivity()?.resources?.getString(R.string.zalnolor_selected)
                it.title = "$count $zalnoLor"
                updateDeleteState(true)
            }
        }
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
            // Both actions are forwarded, and the casts require the fragment to be a
            // ZalnoLorFragment.
            R.id.menu_edit_delete_issues -> (fragment as ZalnoLorFragment?)?.deleteSelectedIssues()
            R.id.menu_edit_selectall -> (fragment as ZalnoLorFragment?)?.toggleAllSelection()
        }
        // Returning false reports the click as not handled by this callback, even after forwarding
        // it.
        return false
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        actionMode = mode
        this.menu = menu

        mode.menuInflater.run { (inflate(R.menu.menu_zalnolor_actionmode, menu)) }

        // Both icons start with the enabled tint, and the delete item keeps it until
        // setSelectedCount changes it.
        val color = ContextCompat.getColor(context, R.color.toolbar_action_icon_tint)
        menu.let {
            viewUtil.tintDrawable(it.findItem(R.id.menu_edit_delete_issues).icon, color)
            viewUtil.tintDrawable(it.findItem(R.id.menu_edit_selectall).icon, color)
        }

        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        (fragment as ZalnoLorFragment?)?.setNullToActionMode(false)
    }

    /**
     * Returns true, which tells the framework the menu was updated.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = true
}
