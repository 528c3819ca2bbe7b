/*
 * Splits a fixed list of top articles into pages that each fit pageHeight, and shows one page per
 * RecyclerView item, with one inflated row per article stacked inside it. paginate runs when the
 * adapter is attached to a RecyclerView: it binds every article into one throwaway row, measures
 * that row at pageWidth and records half-open (start, end) index ranges in pageRanges.
 * getItemCount and onBindViewHolder read those ranges, so the page count stays zero until
 * attachment. Rows are added to a page holder on bind and removed on recycle, and taps go to
 * onItemClick.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.data.model.api.TopArticlesResponse
import at.apa.pdfwlclient.whitelabel.R
import app.ui.binding.TopArticleItemBinding
import app.ui.binding.TopArticlePageItemBinding
import app.util.DateUtil

class TopArticlesAdapter(
    private val dateUtil: DateUtil,
    private val pageWidth: Int,
    private val pageHeight: Int,
    val articles: List<TopArticlesResponse>,
    private val onItemClick: (TopArticlesResponse) -> Unit,
) :
    RecyclerView.Adapter<TopArticlesAdapter.TopArticleViewHolder>() {
    /**
     * Each pair holds a start index and an exclusive end index, in the form subList takes.
     */
    private val pageRanges = arrayListOf<Pair<Int, Int>>()


    inner class TopArticleViewHolder(val binding: TopArticlePageItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    private fun inflateBinding(parent: ViewGroup): TopArticleItemBinding =
        TopArticleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

    @SuppressLint("SetTextI18n")
    private fun bindArticle(binding: TopArticleItemBinding, positionAsRank: Int, article: TopArticlesResponse) {
        binding.rankText.text = positionAsRank.toString()

        binding.titleText.text = article.newsItemTitle
        // An empty string resource hides the issue line entirely.
        if (binding.issueInfoText.context.getString(R.string.top_articles_issue_title_and_date).isNotEmpty()) {
            binding.issueInfoText.text =
                binding.issueInfoText.context.getString(R.string.top_articles_issue_title_and_date, article.issueName,
                    dateUtil.convertIso8601ToMpsDateWithoutWeekDay(article.issueDate.orEmpty()))
            binding.issueInfoText.visibility = View.VISIBLE
        } else {
            binding.issueInfoText.visibility = View.GONE
        }
    }

    private fun paginate(parent: ViewGroup) {
        // One binding is reused to measure every article; it is never attached to a parent.
        val binding = inflateBinding(parent)
        var currentHeight = pageHeight
        // An exact width with an unspecified height makes measuredHeight the row's full content
        // height at page width.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY)
        var startPosition = 0
        var position = 0
        articles.forEach { article ->
            bindArticle(binding, position, article)
            binding.root.measure(
                widthSpec,
                View.MeasureSpec.UNSPECIFIED
            )
            // Adds the row's top margin when its params carry one, because measuredHeight excludes
            // margins.
            val height = binding.root.measuredHeight + ((binding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
            // For example, with pageHeight 1000 and rows of 400 each: row 0 leaves 600 and row 1
            // leaves 200. Row 2 exceeds 200, so (0,2) is recorded and a new page starts at 2.
            // Being last, row 2 then adds (2,3).
            if (height > currentHeight) {
                // Skips an empty page when the first row of a page is itself taller than
                // pageHeight; that row then gets a page of its own, because the next row exceeds
                // the negative remainder.
                if (position > startPosition) {
                    pageRanges.add(Pair(startPosition, position))
                }
                currentHeight = pageHeight
                startPosition = position
            }
            if (position == articles.lastIndex) {
                // position + 1, because end value is exclusive (see subList parameter)
                pageRanges.add(Pair(startPosition, position + 1))
            }
            // The height is subtracted after a possible reset, so a row that opens a new page
            // counts against that page.
            currentHeight -= height
            position++
        }
    }

    override fun getItemCount(): Int = pageRanges.size

    override fun onBindViewHolder(holder: TopArticleViewHolder, position: Int) {
        // Takes the articles between this page's start index and its exclusive end index.
        articles.subList(pageRanges[position].first, pageRanges[position].second)
            .forEachIndexed { index, article ->
                val itemBinding = inflateBinding(holder.binding.root)
                // Ranks continue across pages: in range (2,3), index 0 gets rank 3.
                val rank = index + pageRanges[position].first + 1
                bindArticle(itemBinding, rank, article)

                itemBinding.root.setOnClickListener {
                    onItemClick(article)
                }

                holder.binding.root.addView(itemBinding.root)
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopArticleViewHolder {
        return TopArticleViewHolder(
            TopArticlePageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onViewRecycled(holder: TopArticleViewHolder) {
        super.onViewRecycled(holder)
        // Removing the rows is required, because otherwise binding this holder again would stack
        // new rows onto the old ones.
        holder.binding.root.removeAllViews()
    }

    /**
     * Sets the readable flag on every article whose issueId, converted to a string, equals the
     * given id.
     */
    fun setIssueReadable(issueId: String, readable: Boolean) {
        articles.forEach {
            if (it.issueId.toString() == issueId) {
                it.readable = readable
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The window's root view is used only as the parent for inflating the measuring row.
        paginate(recyclerView.rootView as ViewGroup)
    }
}
