/*
 * Provides a NestedScrollView that stops intercepting a gesture once its summed horizontal travel
 * exceeds its summed vertical travel, so horizontally scrolling children keep the touch. The
 * running totals are reset on each down event and grow with every move event. It also declines to
 * pass focus to its descendants.
 */
package at.apa.pdfwlclient.ui.main.dashboard

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.widget.NestedScrollView

class SmartNestedScrollView : NestedScrollView {
    private var edgeSlop = 0
    private var totalDx = 0f
    /**
     * Sums of absolute movement since the last down event, so back-and-forth motion adds up
     * instead of cancelling out.
     */
    private var totalDy = 0f
    private var lastX = 0f
    private var lastY = 0f

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initEdgeSlop(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initEdgeSlop(context)
    }

    private fun initEdgeSlop(context: Context) {
        edgeSlop = ViewConfiguration.get(context).scaledEdgeSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                totalDy = 0f
                totalDx = 0f
                lastX = ev.x
                lastY = ev.y
                // Brings the scroll position up to date with any running scroll animation before
                // the new gesture is measured.
                computeScroll()
            }
            MotionEvent.ACTION_MOVE -> {
                val curX = ev.x
                val curY = ev.y
                totalDx += Math.abs(curX - lastX)
                totalDy += Math.abs(curY - lastY)
                lastX = curX
                lastY = curY
                // Mostly horizontal movement is left to the children
                if (totalDx > totalDy) {
                    return false
                }
            }
        }
        // Down events and vertically dominated moves use NestedScrollView's own interception
        // logic.
        return super.onInterceptTouchEvent(ev)
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // Reports the focus request as handled without giving focus to any child.
        return true
    }
}
