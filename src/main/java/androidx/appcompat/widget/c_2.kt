package androidx.appcompat.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import com.jalderel.ai.SplashActivity
import com.jalderel.ai.feature.create.fast.agent.WorkspacePreviewView

// Shared animator listener; [a] selects which kind of target [b] holds (the library kinds are in
// c_2LibraryListener.kt).
class c_2(
    @JvmField val b: Any,
    @JvmField val a: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        when (a) {
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (a) {
            1 -> (b as SplashActivity).run {
                navigateToMain()
            }
            2 -> (b as WorkspacePreviewView).run {
                // Clears only if the ending animation is still the current one, so a newer
                // animator that replaced it is left alone.
                if (animator as ValueAnimator? === animation) {
                    animator = null
                    resetSpans()
                }
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (a) {
            else -> super.onAnimationStart(animation)
        }
    }
}
