/*
 * Animates a ProgressBar from its current value to a new target. Each call cancels any running
 * animation and starts a 400 ms ease-in-out ObjectAnimator that drives the bar's "progress"
 * property.
 */
package at.apa.pdfwlclient.views

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar

class AnimatedProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ProgressBar(context, attrs, defStyle) {

    private var animator: ObjectAnimator? = null
    private var progress: Int = 0

    fun setAnimatedProgress(progressInt: Int) {
        progress = progressInt

        // Cancelling first keeps two animators from writing the value at once, and getProgress()
        // lets the new one start where the old one stopped.
        animator?.cancel()
        animator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress).apply {
            duration = 400
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }
}
