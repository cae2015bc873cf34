/*
 * Checks that the seek bar turns each touch's x position into a fraction of its laid-out width and
 * reports it through onSeekFraction, and that a disabled bar does neither.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FractionSeekBarTest {
    /**
     * Laid out 400 pixels wide, so a touch at x reports x / 400.
     */
    private val bar = FractionSeekBar(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 400, 20) }

    /**
     * Each event is recycled once the bar returns its result.
     */
    private fun touch(action: Int, x: Float): Boolean =
        MotionEvent.obtain(0L, 0L, action, x, 10f, 0).let { event -> bar.onTouchEvent(event).also { event.recycle() } }

    @Test
    fun touchesReportFractionsOfTheWidthClampedToTheEnds() {
        val seen = mutableListOf<Float>()
        bar.onSeekFraction = { seen += it }

        assertTrue(touch(MotionEvent.ACTION_DOWN, 100f))
        touch(MotionEvent.ACTION_MOVE, -50f)
        touch(MotionEvent.ACTION_UP, 900f)

        // 100 / 400 gives 0.25; -50 clamps to 0 and 900 clamps to 1, so off-bar drags stay in
        // range.
        assertEquals(listOf(0.25f, 0f, 1f), seen)
    }

    @Test
    fun disabledBarLeavesTouchesUnconsumed() {
        val seen = mutableListOf<Float>()
        bar.onSeekFraction = { seen += it }
        bar.isEnabled = false

        // Returning false leaves the touch for parent views.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 100f))
        assertTrue(seen.isEmpty())
    }
}
