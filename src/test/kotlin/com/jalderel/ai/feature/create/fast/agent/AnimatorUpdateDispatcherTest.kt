package com.jalderel.ai.feature.create.fast.agent

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The shared animator listener: kind 1 fades a text colour (the home tabs), unknown kinds scale a view. */
@RunWith(RobolectricTestRunner::class)
class AnimatorUpdateDispatcherTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun textColourFollowsTheAnimatedValue() {
        val tab = TextView(context)
        val animator = ValueAnimator.ofArgb(Color.WHITE, Color.RED)
        animator.addUpdateListener(AnimatorUpdateDispatcher(tab, 1))
        animator.currentPlayTime = animator.duration
        assertEquals(Color.RED, tab.currentTextColor)
    }

    @Test
    fun unlistedKindScalesTheViewVertically() {
        val view = View(context)
        val animator = ValueAnimator.ofFloat(1f, 0.5f)
        animator.addUpdateListener(AnimatorUpdateDispatcher(view, 9))
        animator.currentPlayTime = animator.duration
        assertEquals(0.5f, view.scaleY, 0.001f)
    }
}
