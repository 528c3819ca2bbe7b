package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a grid of [spanCount] columns: every cell gets [spacing] on each side, and the first
 * row is moved down by [topOffset] more, e.g. to clear a tab bar laid over the list.
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val topOffset: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return

        outRect.left = spacing
        outRect.right = spacing
        outRect.bottom = spacing
        outRect.top = if (position < spanCount) spacing + topOffset else spacing
    }
}
