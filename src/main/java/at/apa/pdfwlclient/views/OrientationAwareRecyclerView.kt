/*
 * A RecyclerView that declines to intercept a drag when its layout manager can't scroll along the
 * drag's main axis. A scroll listener tracks whether the list is still scrolling, and ACTION_DOWN
 * uses that flag.
 */
package at.apa.pdfwlclient.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class OrientationAwareRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var downX = 0f
    private var downY = 0f
    private var isScrolling = false

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any state other than IDLE, such as dragging or settling, counts as scrolling.
                isScrolling = newState != SCROLL_STATE_IDLE
            }
        })
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Without a layout manager, the default interception applies.
        val lm = layoutManager ?: return super.onInterceptTouchEvent(e)

        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                if (isScrolling) {
                    // While still scrolling, hand an ACTION_UP copy of the down event to the superclass instead.
                    val cancelEvent = MotionEvent.obtain(e).apply { action = MotionEvent.ACTION_UP }
                    return super.onInterceptTouchEvent(cancelEvent)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(e.x - downX)
                val dy = abs(e.y - downY)
                // The main axis comes from the distance travelled since the down point, and a tie
                // counts as horizontal. For example, dx 30 and dy 10 on a vertical-only list picks
                // horizontal, which it cannot scroll. It then returns false without calling super,
                // so this move is not intercepted.
                val cannotScroll = when {
                    dy > dx -> !lm.canScrollVertically()
                    else -> !lm.canScrollHorizontally()
                }
                if (cannotScroll) return false
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
