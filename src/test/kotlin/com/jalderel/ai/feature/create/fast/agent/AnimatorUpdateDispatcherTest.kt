/*
 * Checks that one AnimatorUpdateDispatcher, added as a ValueAnimator update listener, acts
 * according to the integer kind it is built with. Kind 1 writes an ARGB value into a TextView's
 * text colour, an unlisted kind such as 9 writes a float into scaleY, and kind 6 drives a
 * FadeOverlay's fraction. Each test jumps the animator straight to its end by setting
 * currentPlayTime to its duration, so a single update fires with the final animated value and no
 * frame clock is needed.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import overlay.FadeOverlay

/**
 * The shared animator listener: kind 1 fades a text colour (the home tabs), kind 6 runs the fade scrim,
 * unknown kinds scale a view.
 */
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fadeKindRunToTheEndShowsTheFullScrim() {
        val scrim = FadeOverlay(context)
        scrim.layout(0, 0, 4, 4)
        // Clearing the invalidation flag after layout means the later wasInvalidated check only
        // passes if the animator update itself asked for a redraw.
        shadowOf(scrim).clearWasInvalidated()
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener(AnimatorUpdateDispatcher(scrim, 6))
        animator.currentPlayTime = animator.duration
        assertTrue(shadowOf(scrim).wasInvalidated())
        // Native graphics mode makes the canvas draw real pixels, so the centre pixel of the 4x4
        // bitmap reads pure black once the scrim is applied at fraction 1.
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        scrim.draw(Canvas(bitmap))
        assertEquals(Color.BLACK, bitmap.getPixel(2, 2))
        // A caller that sets only the fraction gets the same full scrim.
        val alone = FadeOverlay(context)
        alone.fraction = 1f
        // 255 is the top of the 0..255 alpha range, so fraction 1 maps to a fully opaque overlay.
        assertEquals(255, alone.overlay.alpha)
    }
}
