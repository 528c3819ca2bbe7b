/*
 * Draws a ProgressBar as a ring: a full background circle with a progress arc on top, both stroked
 * with a width read from XML and scaled by screen density. setAnimatedProgress runs an
 * ObjectAnimator on the "progress" property, which reaches the overridden setProgress. That setter
 * invalidates on every frame, and onDraw turns progress/max into a sweep angle. onMeasure makes
 * the view square and fixes the arc bounds that onDraw draws into.
 */
package at.apa.pdfwlclient.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import androidx.annotation.Keep
import at.apa.pdfwlclient.whitelabel.R

class CircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(
    context, attrs,
    defStyleAttr
) {
    private val arcBounds = RectF()
    private val progressPaint = Paint()
    private val backgroundPaint = Paint()

    /**
     * Stroke width of the progress bar in pixels.
     */
    private var strokeWidth = 10

    /**
     * An ObjectAnimator instance that animates progress from one value to another.
     */
    private var animator: ObjectAnimator? = null

    /**
     * The value to which the progress bar is animating, if an animation is currently running.
     */
    private var animatedProgress = 0

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.CircularProgressBar,
            defStyleAttr,
            0
        )
        val density = resources.displayMetrics.densityDpi
        // The raw attribute is scaled by densityDpi/160 on the next lines. For example, 10 on a
        // 480 dpi screen becomes round(10 * 3) = 30 px.
        strokeWidth = ta.getInt(R.styleable.CircularProgressBar_cpb_strokeWidth, 10)
        //adjust to Android device density
        strokeWidth = Math.round(strokeWidth * (density / 160f))
        // Both colors come from string attributes parsed by Color.parseColor, so they are written
        // as color strings in XML, not as color resources.
        var color: Int
        color =
            Color.parseColor(ta.getString(R.styleable.CircularProgressBar_cpb_progressColor))
        progressPaint.color = color
        progressPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = strokeWidth.toFloat()
        color =
            Color.parseColor(ta.getString(R.styleable.CircularProgressBar_cpb_backgroundColor))
        backgroundPaint.color = color
        backgroundPaint.isAntiAlias = true
        backgroundPaint.style = Paint.Style.STROKE
        backgroundPaint.strokeWidth = strokeWidth.toFloat()
        ta.recycle()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        canvas.drawArc(arcBounds, 0f, 360f, false, backgroundPaint)
        var sweepAngle = 0f
        if (max > 0) {
            // For example, progress 25 of max 100 gives a 90 degree sweep. A max of 0 leaves the
            // sweep at 0 instead of dividing by zero.
            sweepAngle = progress.toFloat() / max * 360
        }
        // Starting at 270 degrees puts the arc's origin at the top of the ring, and a positive
        // sweep runs clockwise.
        canvas.drawArc(arcBounds, 270f, sweepAngle, false, progressPaint)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // Example: with a width of 100 and a height of 80, min is 80. The view measures 100 x 100
        // and the arc box runs from (10, 10) to (90, 90).
        var min: Int = Math.min(width, height)
        //leave a 10px inset around the arc on every side
        setMeasuredDimension(min + 20, min + 20)
        min += 10
        // This indexed assignment resolves to RectF.set(left, top, right, bottom).
        arcBounds[10f, 10f, min.toFloat()] = min.toFloat()
    }

    /**
     * Sets the current progress to the specified value, using a smooth progress animation.
     * @param progress the new progress.
     */
    fun setAnimatedProgress(progress: Int) {
        animatedProgress = progress
        if (animator != null) {
            animator!!.cancel()
        }
        // Starting from getProgress() makes an interrupted animation carry on from the value it
        // had reached.
        animator = ObjectAnimator.ofInt(this, "progress", getProgress(), animatedProgress).apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    @Keep
    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        invalidate()
    }

    companion object
}
