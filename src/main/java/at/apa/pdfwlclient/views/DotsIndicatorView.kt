/*
 * Shows a page indicator of at most six dots that slides across a longer list of pages. dots holds
 * the visible dot types, windowStart is the first page they cover, and activeIndex is the active
 * dot's slot. setCurrentPage calls updateWindow, which moves the window to keep two pages of room
 * around the current page. It then either retypes the dots in place or runs a short offset
 * animation: that animation removes a dot and slides the rest, and at its end adds a dot back and
 * retypes. Page-count changes go through resetState and rebuildDots, which also trigger a new
 * layout.
 */
package at.apa.pdfwlclient.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import at.apa.pdfwlclient.whitelabel.R
import app.util.viewDpToPx

class DotsIndicatorView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(
    context, attr, defStyleAttr
) {

    private var pageCount: Int = 0

    private var currentPage = 0
    private var previousPage = 0
    private var windowStart = 0
    private var activeIndex = 0
    /**
     * Horizontal pixel shift added to every dot while a slide animation runs. It is zero
     * otherwise.
     */
    private var animatedOffset = 0
    /**
     * Holds the latest slide so setCurrentPage can end it early.
     */
    private var shiftAnimator: ValueAnimator? = null

    /**
     * Window size in dots. When there are more pages than this, the two outer dots on a side
     * shrink to MEDIUM and SMALL to hint at further pages.
     */
    private val maxVisibleDots: Int = 6
    private val dots = ArrayList<SingleDot>()

    private val activePaint: Paint
    private val inactivePaint: Paint
    private val dotSizes: Map<DotType, Int>
    private val dotsMargin: Int
    private var contentWidth = 0

    init {
        // Colors default to the app's primary and accent colors, dot sizes to each DotType's dp
        // default, and the margin to 10 dp. The TypedArray is recycled in finally even if a lookup
        // throws.
        val ta = context.theme.obtainStyledAttributes(
            attr, R.styleable.DotsIndicator, 0, 0
        )
        try {
            activePaint = Paint().apply {
                color = ta.getColor(
                    R.styleable.DotsIndicator_activeDotColor, ta.resources.getColor(R.color.primary, null)
                )
                style = Paint.Style.FILL
            }

            inactivePaint = Paint().apply {
                color = ta.getColor(
                    R.styleable.DotsIndicator_inactiveDotColor, ta.resources.getColor(R.color.accent, null)
                )
                style = Paint.Style.FILL
            }

            dotSizes = mapOf(
                DotType.ACTIVE to ta.getDimensionPixelSize(
                    R.styleable.DotsIndicator_activeDotSize, viewDpToPx(DotType.ACTIVE.defaultSizeDp)
                ), DotType.INACTIVE to ta.getDimensionPixelSize(
                    R.styleable.DotsIndicator_inactiveDotSize, viewDpToPx(DotType.INACTIVE.defaultSizeDp)
                ), DotType.MEDIUM to ta.getDimensionPixelSize(
                    R.styleable.DotsIndicator_mediumDotSize, viewDpToPx(DotType.MEDIUM.defaultSizeDp)
                ), DotType.SMALL to ta.getDimensionPixelSize(
                    R.styleable.DotsIndicator_smallDotSize, viewDpToPx(DotType.SMALL.defaultSizeDp)
                )
            )

            dotsMargin = ta.getDimensionPixelSize(
                R.styleable.DotsIndicator_dotsMargin, viewDpToPx(10f)
            )

            pageCount = ta.getInt(
                R.styleable.DotsIndicator_amountOfPages, 0
            )

            // With no page count set in XML, the dot list stays empty until setAmountOfPages is
            // called.
            if (pageCount > 0) {
                rebuildDots()
            }
        } finally {
            ta.recycle()
        }
    }

    /**
     * setCurrentPosition, selectPage and setSelectedPage all route to setCurrentPage.
     */
    fun setCurrentPosition(newPageIndex: Int) = setCurrentPage(newPageIndex)

    fun selectPage(newPageIndex: Int) = setCurrentPage(newPageIndex)

    fun setSelectedPage(newPageIndex: Int) = setCurrentPage(newPageIndex)

    fun setCurrentPage(newPageIndex: Int) {
        // Selecting the page that is already current does nothing, so repeated calls don't restart
        // an animation.
        if (currentPage != newPageIndex) {
            // Finish a running slide first so the dot list is back to its full size.
            if (shiftAnimator?.isStarted == true) shiftAnimator?.end()
            previousPage = currentPage
            currentPage = newPageIndex
            updateWindow()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawDots(canvas)
    }

    /**
     * The width is the dots' total from recalculateContentWidth. The height is the ACTIVE dot
     * size, which is the largest of the defaults.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            measureDimension(widthMeasureSpec, contentWidth),
            measureDimension(heightMeasureSpec, getDotSize(DotType.ACTIVE))
        )
    }

    /**
     * Any page-count change returns the selection to page 0 and rebuilds the dots.
     */
    fun setAmountOfPages(amount: Int) {
        pageCount = amount
        resetState()
    }

    private fun updateWindow() {
        // activeIndex can point past the list, for example after the page count shrank. In that
        // case the indicator restarts at page 0.
        if (activeIndex > dots.lastIndex) {
            resetState()
            return
        }

        // The old active dot is cleared before the window moves; updateSelection marks the new
        // one.
        dots[activeIndex] = SingleDot(DotType.INACTIVE)

        val prevStart = windowStart
        val windowEnd = windowStart + dots.lastIndex

        // Trace with 10 pages and 6 dots (lastIndex 5) at windowStart 0, so windowEnd is 5. Page 4
        // meets 4 >= 3, and since 6 < 9, windowStart becomes 4 + 2 - 5 = 1. Page 8 fails 10 < 9,
        // so the window is pinned at 9 - 5 = 4 and its last slot shows the last page.
        if (currentPage >= windowEnd - 2) {
            windowStart = if (currentPage + 2 < pageCount - 1) {
                currentPage + 2 - dots.lastIndex
            } else {
                pageCount - 1 - dots.lastIndex
            }
        }

        // This mirror rule keeps two pages before the current one visible, clamped at 0. For
        // example, windowStart 4 with page 5 gives windowStart 3.
        if (currentPage < windowStart + 2) {
            windowStart = if (currentPage - 2 > 0) {
                currentPage - 2
            } else {
                0
            }
        }

        when {
            // The comparison only picks the direction. Each slide moves one SMALL dot plus the
            // margin, however far windowStart moved.
            windowStart > prevStart -> animateShiftForward()
            windowStart < prevStart -> animateShiftBackward()
            else -> updateSelection()
        }
    }

    private fun resetState() {
        windowStart = 0
        activeIndex = 0
        currentPage = 0
        previousPage = 0
        rebuildDots()
    }

    private fun updateSelection() {
        // The active slot is the page's position inside the window. For example, page 6 with
        // windowStart 2 gives slot 4.
        activeIndex = currentPage - windowStart
        // With six or fewer pages, every dot stays full size and only the active dot changes.
        if (pageCount > maxVisibleDots) {
            if (windowStart > 0) {
                dots[0] = SingleDot(DotType.SMALL)
                dots[1] = SingleDot(DotType.MEDIUM)
            } else {
                dots[0] = SingleDot(DotType.INACTIVE)
                dots[1] = SingleDot(DotType.INACTIVE)
            }
            // windowStart + maxVisibleDots - 1 is the last page shown. MEDIUM and SMALL at the
            // trailing end mean more pages follow.
            if (windowStart + maxVisibleDots - 1 < pageCount - 1) {
                dots[dots.lastIndex] = SingleDot(DotType.SMALL)
                dots[dots.lastIndex - 1] = SingleDot(DotType.MEDIUM)
            } else {
                dots[dots.lastIndex] = SingleDot(DotType.INACTIVE)
                dots[dots.lastIndex - 1] = SingleDot(DotType.INACTIVE)
            }
        }
        // The active dot is set last, so it wins over any edge type at the same slot.
        dots[activeIndex] = SingleDot(DotType.ACTIVE)
        invalidate()
    }

    private fun animateShiftForward() {
        // Dropping the first dot would make the rest jump left. Starting the offset at one SMALL
        // dot plus the margin and animating it to 0 makes them slide instead.
        dots.removeFirst()
        animatedOffset = getDotSize(DotType.SMALL) + dotsMargin

        animateOffset(
            posFrom = animatedOffset, posTo = 0
        ) {
            // Here activeIndex still holds the previous slot and the list is one dot shorter. A
            // slot at the old last position therefore falls outside the list and forces a reset.
            if (activeIndex > dots.lastIndex) {
                resetState()
                return@animateOffset
            }
            appendInactiveDot()
        }
    }


    private fun animateShiftBackward() {
        // The backward case drops the last dot and slides the rest right, from 0 to one SMALL dot
        // plus the margin.
        dots.removeLast()
        animatedOffset = 0

        animateOffset(
            posFrom = animatedOffset, posTo = getDotSize(DotType.SMALL) + dotsMargin
        ) {
            if (activeIndex > dots.lastIndex) {
                resetState()
                return@animateOffset
            }
            appendInactiveDot()
        }
    }

    /**
     * Restores the dot count a shift removed, clears the offset so dots are drawn from x = 0
     * again, and retypes the dots through updateSelection. The dot is appended at the end for both
     * directions.
     */
    private fun appendInactiveDot() {
        animatedOffset = 0
        dots.add(SingleDot(DotType.INACTIVE))
        updateSelection()
    }

    /**
     * Each frame of the 120 ms animation stores its value in animatedOffset and redraws.
     * AnimationEndListener runs onAnimationEnd also when setCurrentPage ends the animation early.
     */
    private fun animateOffset(posFrom: Int, posTo: Int, onAnimationEnd: () -> Unit) {
        val animator = ValueAnimator.ofInt(posFrom, posTo).apply {
            duration = 120
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { updateAnimatedOffset(it) }
            addListener(AnimationEndListener { onAnimationEnd() })
        }
        shiftAnimator = animator
        animator.start()
    }

    private fun updateAnimatedOffset(animation: ValueAnimator) {
        animatedOffset = animation.animatedValue as Int
        invalidate()
    }

    private fun rebuildDots() {
        dots.clear()
        // For example, 10 pages give ACTIVE, INACTIVE, INACTIVE, INACTIVE, MEDIUM, SMALL. Four
        // pages give ACTIVE followed by three INACTIVE dots.
        val count = minOf(pageCount, maxVisibleDots)
        for (i in 0 until count) {
            val type = when {
                i == 0 -> DotType.ACTIVE
                pageCount > maxVisibleDots -> {
                    when (i) {
                        maxVisibleDots - 1 -> DotType.SMALL
                        maxVisibleDots - 2 -> DotType.MEDIUM
                        else -> DotType.INACTIVE
                    }
                }
                else -> DotType.INACTIVE
            }
            dots.add(SingleDot(type))
        }
        // The dot count may have changed, so the width is recomputed and a new layout is
        // requested.
        recalculateContentWidth()
        invalidate()
        requestLayout()
    }

    private fun drawDots(canvas: Canvas) {
        val centerY = height / 2f
        // Dots are laid out left to right starting at animatedOffset. Each circle is centred at
        // offset + size/2 (with integer halving), and the offset then advances by the size plus
        // the margin.
        var offset = animatedOffset.toFloat()
        dots.forEach { singleDot ->
            val dotSize = getDotSize(singleDot.type)
            val paint = if (singleDot.type == DotType.ACTIVE) activePaint else inactivePaint
            canvas.drawCircle(dotSize / 2 + offset, centerY, dotSize / 2f, paint)
            offset += (dotSize + dotsMargin).toFloat()
        }
    }

    private fun getDotSize(type: DotType): Int {
        // Falls back to the type's dp default when the map has no entry for it.
        return dotSizes[type] ?: viewDpToPx(type.defaultSizeDp)
    }

    private fun measureDimension(valueMeasureSpec: Int, defaultSizeValue: Int): Int {
        var size = defaultSizeValue
        val specMode = View.MeasureSpec.getMode(valueMeasureSpec)
        val specSize = View.MeasureSpec.getSize(valueMeasureSpec)
        when (specMode) {
            // AT_MOST caps the default at the parent's limit, EXACTLY takes the parent's size, and
            // UNSPECIFIED keeps the default.
            View.MeasureSpec.AT_MOST -> size = size.coerceAtMost(specSize)
            View.MeasureSpec.EXACTLY -> size = specSize
            View.MeasureSpec.UNSPECIFIED -> {
                // Nothing to do. Use default size
            }
        }
        return size
    }

    private fun recalculateContentWidth() {
        var total = 0
        dots.forEach { dot ->
            total += getDotSize(dot.type)
        }
        // For example, dots of 8, 7, 7, 7, 6 and 4 px with a 10 px margin give 39 + 5 * 10 = 89
        // px.
        contentWidth = total + (dots.size - 1) * dotsMargin
    }

    enum class DotType(private val sizeDp: Float) {
        ACTIVE(8f), INACTIVE(7f), MEDIUM(6f), SMALL(4f);

        val defaultSizeDp get() = sizeDp
    }

    data class SingleDot(val type: DotType)

    companion object
}
