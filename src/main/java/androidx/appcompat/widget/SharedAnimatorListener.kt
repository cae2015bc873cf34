/*
 * Dispatches animator callbacks to a target chosen by an integer kind. On end, kind 1 moves the
 * splash activity on to the main screen, kind 2 clears a preview view's animator and resets its
 * spans, and other kinds do nothing. Cancel and start fall through to the adapter defaults.
 */
package androidx.appcompat.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import com.jalderel.ai.SplashActivity
import com.jalderel.ai.feature.create.fast.agent.WorkspacePreviewView

// Shared animator listener; [kind] selects which kind of target [target] holds (the library kinds
// are in SharedAnimatorListenerLibraryListener.kt).
class SharedAnimatorListener(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            1 -> (target as SplashActivity).run {
                navigateToMain()
            }
            2 -> (target as WorkspacePreviewView).run {
                // The identity check clears only the animator the view still holds, so a stale
                // animation that ends late leaves a newer one and its spans alone.
                if (animator as ValueAnimator? === animation) {
                    animator = null
                    resetSpans()
                }
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            else -> super.onAnimationStart(animation)
        }
    }
}
