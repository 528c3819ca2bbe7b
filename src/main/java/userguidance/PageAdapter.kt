/*
 * Shows one pager page per UserGuidancePagerObject, in list order. Each bind writes the object's
 * header and text into the two text views of the page binding and sets its drawable on the icon.
 */
package userguidance

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemUserguidanceBinding
import at.apa.pdfwlclient.ui.dialog.userguidancebottomsheet.UserGuidancePagerObject

/**
 * ViewPager2 adapter of the user-guidance pager: one page per UserGuidancePagerObject with its
 * title, text and picture.
 */
class PageAdapter(private val pages: List<UserGuidancePagerObject>) : RecyclerView.Adapter<PageAdapter.PageViewHolder>() {

    class PageViewHolder(val binding: ItemUserguidanceBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        /**
         * attachToParent is false because the pager attaches the page view itself.
         */
        return PageViewHolder(ItemUserguidanceBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // position runs from 0 to pages.size - 1, matching getItemCount.
        val page = pages[position]
        holder.binding.userguidanceTitle.setText(page.header)
        holder.binding.userguidanceText.setText(page.text)
        holder.binding.userguidanceIcon.setImageResource(page.drawable)
    }

    /**
     * The list is read as given, and this adapter does not report later changes to it.
     */
    override fun getItemCount(): Int = pages.size
}
