package at.apa.pdfwlclient.ui.main.multishelf

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Stops a settling scroll as soon as the list is touched.
 */
class ShelfScrollStopTouchListener internal constructor() : RecyclerView.OnItemTouchListener {
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // not applicable
    }

    /**
     * Called for every touch before child views receive it. Only a new ACTION_DOWN during settling
     * stops the fling.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if(e.action == MotionEvent.ACTION_DOWN && rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            // a fling is still settling: stop it. The event is not intercepted,
            // so onTouchEvent is not called
            rv.stopScroll()
        }
        // Never intercepts, so taps and drags still reach rows normally.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        // not applicable in this context
    }
}
