/*
 * Adapts Animator.AnimatorListener to one callback that runs when an animation ends, ignoring
 * start, repeat and cancel events.
 */
package at.apa.pdfwlclient.views

import android.animation.Animator

internal class AnimationEndListener(
    private val callback: () -> Unit,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationRepeat(animation: Animator) = Unit
    /**
     * A cancelled Animator still reports onAnimationEnd, so the callback runs after a cancel too.
     */
    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationEnd(animation: Animator) {
        callback()
    }
}
