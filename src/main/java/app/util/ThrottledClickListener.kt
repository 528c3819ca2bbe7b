package app.util

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores clicks arriving within the given interval after the last handled click.
 */
abstract class ThrottledClickListener(private val intervalInMilliseconds: Int) :
        View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        // elapsedRealtime is monotonic, so wall-clock changes have no effect. With a 500 ms
        // interval, a click 300 ms after the last handled one is dropped. Dropped clicks do not
        // reset the timer.
        if (SystemClock.elapsedRealtime() - lastClickTime < intervalInMilliseconds) return
        lastClickTime = SystemClock.elapsedRealtime()
        onThrottledClick(v)
    }

    abstract fun onThrottledClick(v: View?)
}
