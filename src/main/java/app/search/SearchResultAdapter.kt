/*
 * Shows search hits in a RecyclerView, one card per SearchResult with title, date, read icon, and
 * a header and lead whose matches are coloured. Callers load data with updateResults or
 * addResults, and markIssueRead sets read flags and refreshes the affected rows. The searchType
 * fixed at construction picks the highlighting: GLOBAL_ARCHIVE texts carry <hl> markers that are
 * stripped and coloured, while the other types colour the first literal, case-insensitive hit of
 * the stored query. Card clicks go to the optional listener.
 */
package app.search

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import at.apa.pdfwlclient.whitelabel.R
import java.util.regex.Matcher
import java.util.regex.Pattern

class SearchResultAdapter(
        private val searchType: SearchType
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the card's views, looked up once per inflated item_search layout so that rebinding
     * avoids repeated findViewById calls.
     */
    class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: CardView = itemView.findViewById(R.id.search_cardview)
        val titleView: TextView = itemView.findViewById(R.id.search_mutationname)
        val headerView: TextView = itemView.findViewById(R.id.search_header)
        val dateView: TextView = itemView.findViewById(R.id.search_date)
        val leadView: TextView = itemView.findViewById(R.id.search_lead)
        val statusIcon: ImageView = itemView.findViewById(R.id.search_statusicon)
    }

    /**
     * The backing list. updateResults swaps in the caller's list itself, not a copy, and
     * addResults and markIssueRead then mutate it.
     */
    private var results: MutableList<SearchResult> = mutableListOf()
    private var itemClickListener: ((SearchResult, Int) -> Unit)? = null
    /**
     * Set only by updateResults and used for highlighting in every search type except
     * GLOBAL_ARCHIVE.
     */
    private var searchQuery: String? = null

    /**
     * Colours only the first match. For example, the query "wien" on "In Wien und wien" spans 3..7
     * and leaves the second hit plain. With no match, the view keeps the text the caller set.
     */
    private fun highlightMatch(context: Context, textView: TextView, text: String, pattern: Pattern) {

        val matcher = pattern.matcher(text)
        if (matcher.find()) {
            val matchedText = matcher.group()
            textView.setText(text, TextView.BufferType.SPANNABLE)
            // The match is an exact substring of text, so a case-sensitive indexOf lands on the
            // same first occurrence the matcher found.
            val start = text.indexOf(matchedText, 0, false)
            val end = start + matchedText.length
            val spanable = textView.text as Spannable
            val hightlightSpan = BackgroundColorSpan(ContextCompat.getColor(context, R.color.search_mark_searchterm))
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.search_mark_searchterm_text))
            spanable.setSpan(hightlightSpan, start, end, 0)
            spanable.setSpan(colorSpan, start, end, 0)
        }
    }

    /**
     * Rebuilds the text with each marker pair removed and its inner text spanned. For example, "a
     * <hl>Wien</hl> b" becomes "a Wien b" with both spans on 2..6.
     */
    private fun buildHighlightedText(
        context: Context,
        text: String,
        pattern: Pattern,
    ): SpannableStringBuilder {

        val sb = StringBuffer()
        val spannableStringBuilder = SpannableStringBuilder()
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            // sb is cleared for each match, so it holds only the text since the previous match
            // plus this replacement, and that is what gets appended to the builder.
            sb.setLength(0)
            val matchedText = matcher.group()
            // remove hl tag from start and end
            val modBuffer = matchedText.substring(4, matchedText.length - 5)
            // quoteReplacement keeps a dollar sign or backslash in the inner text from being read
            // as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(modBuffer))
            spannableStringBuilder.append(sb.toString())

            // The inner text is the last thing appended, so its span starts that many characters
            // back from the end.
            val start = spannableStringBuilder.length - modBuffer.length
            val hightlightSpan = BackgroundColorSpan(ContextCompat.getColor(context, R.color.search_mark_searchterm))
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.search_mark_searchterm_text))

            spannableStringBuilder.setSpan(
                hightlightSpan,
                start,
                spannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                colorSpan,
                start,
                spannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // appendTail adds whatever follows the last match, or the whole text when nothing matched.
        sb.setLength(0)
        matcher.appendTail(sb)
        spannableStringBuilder.append(sb.toString())
        return spannableStringBuilder
    }

    private fun bindHighlightedText(
            itemText: TextView,
            itemHeader: TextView,
            articleText: String,
            articleTitle: String,
    ) {
        if (searchType == SearchType.GLOBAL_ARCHIVE) {
            // The pattern is non-greedy, so each <hl> pairs with the nearest </hl>, and the 4- and
            // 5-character tag lengths drive the substring above. Without DOTALL, a pair split by a
            // line break stays as raw text.
            val pattern = Pattern.compile("<hl>.*?</hl>", Pattern.CASE_INSENSITIVE)
            itemText.text = articleText
            if (articleText.isNotEmpty()) {
                itemText.text =
                        this.buildHighlightedText(itemText.context, articleText, pattern)
            }
            itemHeader.text = articleTitle
            if (articleTitle.isNotEmpty()) {
                itemHeader.text =
                        this.buildHighlightedText(itemHeader.context, articleTitle, pattern)
            }
        } else {
            if (searchQuery != null) {
                // The query is matched literally and case-insensitively.
                val pattern = Pattern.compile(Pattern.quote(searchQuery!!), Pattern.CASE_INSENSITIVE)

                itemText.text = articleText
                if (articleText.isNotEmpty()) {
                    highlightMatch(itemText.context, itemText, articleText, pattern)
                }
                itemHeader.text = articleTitle
                if (articleTitle.isNotEmpty()) {
                    highlightMatch(itemHeader.context, itemHeader, articleTitle, pattern)
                }
            }
        }
    }

    private fun onItemClick(item: SearchResult, position: Int) {
        itemClickListener?.invoke(item, position)
    }

    fun addResults(data: List<SearchResult>) {
        results.addAll(data)
    }

    override fun getItemCount(): Int = results.size

    /**
     * Neither this method nor addResults notifies the adapter, so callers must refresh the
     * RecyclerView after either one.
     */
    fun updateResults(data: MutableList<SearchResult>, searchQuery: String) {
        this.results = data
        this.searchQuery = searchQuery
    }

    fun setOnItemClickListener(listener: ((SearchResult, Int) -> Unit)?) {
        itemClickListener = listener
    }

    /**
     * Several hits can share an issue, so every matching entry is marked and each of those rows is
     * refreshed on its own.
     */
    fun markIssueRead(issueId: String) {
        results.forEachIndexed { index, searchResult ->
            if (searchResult.issueId == issueId) {
                searchResult.read = true
                notifyItemChanged(index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false)
        return SearchResultViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = results[position]
        val searchResultViewHolder = holder as SearchResultViewHolder
        searchResultViewHolder.titleView.text = item.issueTitle
        searchResultViewHolder.dateView.text = item.issueDate
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout doesn't shift with
        // read state.
        if (item.read) {
            searchResultViewHolder.statusIcon.visibility = View.VISIBLE
        } else {
            searchResultViewHolder.statusIcon.visibility = View.INVISIBLE
        }
        // The listener receives the bound item and its position as of this bind.
        searchResultViewHolder.cardView.setOnClickListener { onItemClick(item, position) }

        bindHighlightedText(
            searchResultViewHolder.leadView,
            searchResultViewHolder.headerView,
            item.searchText,
            item.searchHeader
        )
    }

}
