/*
 * Wraps a ViewPager2 in a FrameLayout and, when auto scrolling is on, steps it forward one page
 * every autoScrollDelay milliseconds, wrapping from the last page to the first. Every page
 * selection posts the next step on a main-thread Handler, including the selections the timer
 * makes, so the cycle keeps itself going. Touching, hiding and detaching cancel the pending step;
 * releasing the touch or becoming visible again posts a new one.
 */
package at.apa.pdfwlclient.ui.main.dashboard.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import timber.log.Timber

class AutoScrollViewPager2(
        context: Context, attr: AttributeSet
) : FrameLayout(context, attr) {

    /**
     * A manual swipe also restarts the delay. Setting autoScrollEnabled alone starts nothing: the
     * first step is posted here, on touch release or on becoming visible.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (autoScrollEnabled) scheduleAutoScroll()
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The posted step does not clear this; only cancelAutoScroll does, so onVisibilityChanged
     * reschedules only after a cancel.
     */
    private var scheduled: Boolean = false

    /**
     * Set to true to make [AutoScrollViewPager2] auto scroll.
     * @default false
     */
    var autoScrollEnabled: Boolean = false

    /**
     * Delay in milliseconds for auto scrolling.
     * @default 2000
     */
    var autoScrollDelay: Long = 2000L

    /**
     * Set to true to make [AutoScrollViewPager2] stop auto scrolling on user touch.
     * @default true
     */
    var stopWhenTouch: Boolean = true

    val pager: ViewPager2 = ViewPager2(context, attr)

    /**
     * The properties already compile to JVM methods with these names, so the explicit functions
     * need other JVM names.
     */
    @JvmName("pagerCall")
    fun getPager(): ViewPager2 = pager

    @JvmName("setAutoScrollEnabledCall")
    fun setAutoScrollEnabled(enabled: Boolean) {
        autoScrollEnabled = enabled
    }

    @JvmName("setAutoScrollDelayCall")
    fun setAutoScrollDelay(delay: Long) {
        autoScrollDelay = delay
    }

    @JvmName("setStopWhenTouchCall")
    fun setStopWhenTouch(stop: Boolean) {
        stopWhenTouch = stop
    }

    /**
     * With 3 items, page 2 goes to 0 and page 1 goes to 2. Without an adapter, itemCount is null,
     * so neither the last-page check (against -1) nor the bound check (against 0) passes and
     * nothing moves.
     */
    private fun advancePage() {
        if (pager.adapter?.itemCount == 0) return
        if (pager.currentItem == (pager.adapter?.itemCount ?: 0) - 1) {
            pager.currentItem = 0
        } else {
            if (pager.currentItem < (pager.adapter?.itemCount ?: 0)) {
                pager.currentItem = pager.currentItem + 1
                pager.currentItem = pager.currentItem
            }
        }
    }

    private fun scheduleAutoScroll() {
        // Dropping every pending post first keeps at most one step waiting.
        handler.removeCallbacksAndMessages(null)
        scheduled = true
        handler.postDelayed({ advancePage() }, autoScrollDelay)
    }

    private fun cancelAutoScroll() {
        handler.removeCallbacksAndMessages(null)
        scheduled = false
    }

    /**
     * The event always reaches the pager afterwards, so it still scrolls under the finger. Any end
     * of the gesture restarts the full delay.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (autoScrollEnabled && stopWhenTouch) {
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    cancelAutoScroll()
                }
                MotionEvent.ACTION_UP -> {
                    scheduleAutoScroll()
                }
                MotionEvent.ACTION_OUTSIDE -> {
                    scheduleAutoScroll()
                }
                MotionEvent.ACTION_CANCEL -> {
                    scheduleAutoScroll()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    init {
        // Unregistering first avoids a duplicate. onAttachedToWindow repeats the pair because
        // detaching unregisters.
        pager.unregisterOnPageChangeCallback(pageChangeListener)
        pager.registerOnPageChangeCallback(pageChangeListener)
        pager.offscreenPageLimit = 2
        addView(pager)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pager.unregisterOnPageChangeCallback(pageChangeListener)
        pager.registerOnPageChangeCallback(pageChangeListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAutoScroll()
        pager.unregisterOnPageChangeCallback(pageChangeListener)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (autoScrollEnabled) {
            when (visibility) {
                View.GONE, View.INVISIBLE -> {
                    Timber.d("AutoScroll is Gone or Invisible")
                    cancelAutoScroll()
                }
                View.VISIBLE -> {
                    Timber.d("AutoScroll is Visible")
                    if (!scheduled) scheduleAutoScroll()
                }
            }
        }
    }
}
