/*
 * Shows the region list in two row types, chosen by each item's isHeader flag: plain text rows for
 * headers and checkable rows for regions. Items arrive through ListAdapter's submitList and are
 * compared by RegionItemDiff. The selection lives in each RegionItem's mutable isSelected. The
 * click handler flips it in place, redraws the row, and then notifies the listener.
 */
package at.apa.pdfwlclient.ui.search

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Region list of the search filter: group headers and selectable regions. A tap on a region
 * toggles its check mark and reports the region's shortcut and position to the click listener.
 */
class RegionAdapter : ListAdapter<RegionAdapter.RegionItem, RecyclerView.ViewHolder>(RegionItemDiff) {

    /**
     * A header carries only the group name; a region carries its shortcut.
     */
    data class RegionItem(
        val name: String,
        val shortCut: String? = null,
        val isHeader: Boolean,
        var isSelected: Boolean
    )

    /**
     * Null until it is set. Taps still toggle the check mark then, but nothing is reported.
     */
    private var regionClickListener: ((regionShortcut: String, position: Int) -> Unit)? = null

    fun setRegionClickListener(listener: (regionShortcut: String, position: Int) -> Unit) {
        regionClickListener = listener
    }

    /**
     * Headers get view type 0, regions get view type 1.
     */
    override fun getItemViewType(position: Int): Int =
        if (getItem(position).isHeader) VIEW_TYPE_HEADER else VIEW_TYPE_REGION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_HEADER) {
            // Both platform layouts have the text view itself as their root, which is what makes
            // these casts hold.
            HeaderViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)
        } else {
            RegionViewHolder(inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false) as CheckedTextView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is HeaderViewHolder -> holder.nameView.text = item.name
            is RegionViewHolder -> {
                holder.nameView.text = item.name
                holder.nameView.isChecked = item.isSelected
                holder.nameView.setOnClickListener {
                    // The position is read at tap time, because the position from binding can be
                    // stale after list changes. NO_POSITION means the row is on its way out, so
                    // the tap is ignored.
                    val adapterPosition = holder.bindingAdapterPosition
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val clickedItem = getItem(adapterPosition)
                    // The flag is changed on the item inside the current list, with no new list
                    // submitted. Example: a checked region at position 3 turns unchecked, row 3 is
                    // redrawn, and the listener gets its shortcut and 3.
                    clickedItem.isSelected = !clickedItem.isSelected
                    notifyItemChanged(adapterPosition)
                    // A region without a shortcut toggles but is not reported.
                    clickedItem.shortCut?.let { regionClickListener?.invoke(it, adapterPosition) }
                }
            }
        }
    }

    class HeaderViewHolder(val nameView: TextView) : RecyclerView.ViewHolder(nameView)

    class RegionViewHolder(val nameView: CheckedTextView) : RecyclerView.ViewHolder(nameView)

    private object RegionItemDiff : DiffUtil.ItemCallback<RegionItem>() {
        /**
         * Items are matched by header flag, name and shortcut, and not by isSelected, so a toggled
         * item still counts as the same item.
         */
        override fun areItemsTheSame(oldItem: RegionItem, newItem: RegionItem): Boolean =
            oldItem.isHeader == newItem.isHeader && oldItem.name == newItem.name && oldItem.shortCut == newItem.shortCut

        /**
         * Data class equality includes isSelected, so a changed check state counts as changed
         * content.
         */
        override fun areContentsTheSame(oldItem: RegionItem, newItem: RegionItem): Boolean =
            oldItem == newItem
    }

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_REGION = 1
    }
}
