/*
 * RecyclerView adapter over a fixed list of page thumbnails. Each thumbnail is loaded with Glide
 * from a local file, and taps go to Listener together with the issue id the adapter was built
 * with. setHeight and select only change the itemHeight and selectedPosition state;
 * onBindViewHolder reads both each time a row is bound.
 */
package at.apa.pdfwlclient.pdfreader.pdfreadernavigation.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.pdfreader.pdfreadernavigation.model.PdfReaderNavigationPage
import at.apa.pdfwlclient.whitelabel.R
import com.bumptech.glide.Glide
import java.io.File

/**
 * Page thumbnails of the PDF reader navigation. Every item is as high as set with setHeight and as
 * wide as its page's ratio asks; the selected page's view is marked selected.
 */
class PageNavigationAdapter(
    private val context: Context,
    private val issueId: String,
    private val items: List<PdfReaderNavigationPage>,
    private val listener: Listener,
) : RecyclerView.Adapter<PageNavigationAdapter.PageViewHolder>() {

    /**
     * WRAP_CONTENT is negative, so until setHeight gets a positive value the thumbnail keeps the
     * width its layout gives it.
     */
    private var itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * NO_POSITION (-1) matches no row, so nothing is selected at first.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    interface Listener {
        fun onPageItemClick(issueId: String, pdfReaderNavigationPage: PdfReaderNavigationPage)
    }

    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.pdf_navigation_page_thumbnail)
        val pageNumber: TextView = itemView.findViewById(R.id.pdf_navigation_page_number)
    }

    /**
     * The caller rebinds the items after a change, e.g. with notifyDataSetChanged.
     */
    fun setHeight(height: Int) {
        itemHeight = height
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    fun getItem(position: Int): PdfReaderNavigationPage? = items.getOrNull(position)

    /**
     * Moves the selection; only the old and the new row are rebound.
     */
    fun select(position: Int) {
        val oldPosition = selectedPosition
        selectedPosition = position
        if (oldPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(oldPosition)
        }
        notifyItemChanged(position)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_pdf_navigation_page, parent, false)
        return PageViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val item = items[position]

        // Set on every bind because a recycled view still carries the params of the item it showed
        // before.
        holder.itemView.layoutParams = holder.itemView.layoutParams.apply { height = itemHeight }
        if (itemHeight > 0) {
            // Width is height times ratio, truncated; for example, itemHeight 300 and ratio 0.75
            // give 225.
            holder.thumbnail.layoutParams = holder.thumbnail.layoutParams.apply { width = (itemHeight * item.ratio).toInt() }
        }

        holder.pageNumber.text = item.pageNumber
        holder.itemView.isSelected = position == selectedPosition

        // Glide loads into the holder's ImageView, so a recycled view's earlier load is replaced
        // by this one.
        Glide.with(context)
            .load(File(item.thumbnailPath))
            .into(holder.thumbnail)

        // The listener captures this bind's item, so a recycled view reports the page it shows
        // now.
        holder.itemView.setOnClickListener {
            listener.onPageItemClick(issueId, item)
        }
    }
}
