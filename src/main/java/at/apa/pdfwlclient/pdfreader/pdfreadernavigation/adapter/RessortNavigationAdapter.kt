/*
 * RecyclerView adapter over a fixed list of ressorts. It shows each name and reports a tap through
 * Listener with the issue id it was created for. It keeps one highlighted position: highlight
 * moves it, and onBindViewHolder turns it into the view's selected state.
 */
package at.apa.pdfwlclient.pdfreader.pdfreadernavigation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.pdfreader.pdfreadernavigation.model.PdfReaderNavigationRessort
import at.apa.pdfwlclient.whitelabel.R

/**
 * Ressort names of the PDF reader navigation; the highlighted ressort's view is marked selected.
 */
class RessortNavigationAdapter(
    private val context: Context,
    private val issueId: String,
    private val items: List<PdfReaderNavigationRessort>,
    private val listener: Listener,
) : RecyclerView.Adapter<RessortNavigationAdapter.RessortViewHolder>() {

    /**
     * NO_POSITION (-1) matches no row, so nothing is highlighted until highlight is first called.
     */
    private var highlightedPosition = RecyclerView.NO_POSITION

    interface Listener {
        fun onRessortItemClick(issueId: String, pdfReaderNavigationRessort: PdfReaderNavigationRessort)
    }

    class RessortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.pdf_navigation_ressort_name)
    }

    /**
     * Moves the highlight; only the old and the new row are rebound.
     */
    fun highlight(position: Int) {
        val oldPosition = highlightedPosition
        highlightedPosition = position
        // Skipped on the first call, because NO_POSITION is no position that could be rebound.
        if (oldPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(oldPosition)
        }
        notifyItemChanged(position)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RessortViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_pdf_navigation_ressort, parent, false)
        return RessortViewHolder(view)
    }

    override fun onBindViewHolder(holder: RessortViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // Set on every bind so a recycled view loses the selected state it had at another
        // position.
        holder.itemView.isSelected = position == highlightedPosition
        // Captures this bind's item, so a recycled view reports the ressort it shows now.
        holder.itemView.setOnClickListener {
            listener.onRessortItemClick(issueId, item)
        }
    }
}
