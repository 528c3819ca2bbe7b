package paging

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks the paging helper for the next page once the list is scrolled down to within
 * [visibleThreshold] items of its end.
 */
open class EndlessScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val pagingHelper: PagingHelper,
    private val visibleThreshold: Int
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Only scrolling towards the end can reach the threshold.
        if (dy <= 0) return

        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        if (lastVisiblePosition + visibleThreshold >= layoutManager.itemCount) {
            pagingHelper.loadNextPage()
        }
    }
}
