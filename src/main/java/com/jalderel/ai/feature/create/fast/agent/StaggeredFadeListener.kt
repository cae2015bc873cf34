/*
 * Staggers a fade-in of the owner's FadeSpans: on each animator frame it sets every span's
 * progress from the play time, then redraws the status text.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.animation.ValueAnimator

internal class StaggeredFadeListener(
    val owner: WorkspacePreviewView,
    val staggerDelay: Long
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val time = animator.currentPlayTime

        (owner.spans as Iterable<FadeSpan>).forEachIndexed { index, span ->
            // Each span fades in over 110ms, starting staggerDelay ms after the previous one
            val relativeProgress = ((time - staggerDelay.toLong() * index).toFloat() / 110L)
                .coerceIn(0f, 1f)
            // Example: with staggerDelay 40 at 100ms, span 2 gets (100 - 80) / 110 ≈ 0.18, and
            // span 3, not yet started, clamps to 0.
            span.revealProgress = relativeProgress.coerceIn(0f, 1f)
        }
        owner.statusText.invalidate()
    }
}
