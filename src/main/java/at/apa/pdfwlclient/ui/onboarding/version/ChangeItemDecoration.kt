package at.apa.pdfwlclient.ui.onboarding.version

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the changelog rows: every row but the first gets a gap above it.
 */
class ChangeItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = (SPACING_DP * view.resources.displayMetrics.density).toInt()
        }
    }

    private companion object {
        const val SPACING_DP = 16
    }
}
