/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it moves sideways past the touch
 * slop, which leaves horizontal swipes to its children. Each ACTION_DOWN records the start x and
 * clears the drag latch, and later moves are measured against that x.
 */
package at.apa.pdfwlclient.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class ApaSwipeToRefresh(context: Context, attrs: AttributeSet) : SwipeRefreshLayout(context, attrs) {

    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var isDragging = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                MotionEvent.obtain(event).also {
                    downX = it.x
                }.recycle()
                isDragging = false
            }

            MotionEvent.ACTION_MOVE -> {
                val diffX = Math.abs(event.x - downX)
                // Once set, isDragging keeps interception off for the rest of the gesture, even if
                // the finger drifts back toward downX. For example, with a 16 px slop, a 20 px
                // sideways move sets the latch.
                if (isDragging || diffX > touchSlop) {
                    isDragging = true
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
