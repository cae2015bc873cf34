/*
 * Drives FastTrimWaveformView with synthetic touch events on a fixed 1016 by 64 layout covering 60
 * seconds, with a 0 to 10 second selection and a 15 second limit. Each event goes straight to
 * onTouchEvent. The view reports range changes and seeks through its onRangeChange and onSeek
 * callbacks. The tests check that a handle drag stops at the limit, and that a tap outside the
 * selection seeks to its edge. They also check that passive mode ignores touches and that
 * setWaveform updates the load state.
 */
package com.jalderel.ai.ui.widgets.wave

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import trim.TimeRange
import waveform.InteractionMode
import waveform.WaveformLoadState

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FastTrimWaveformViewTest {
    // At density 1 the 8dp insets leave 1000px for 60 s: x = t / 60 * 1000 + 8.
    private val view = FastTrimWaveformView(RuntimeEnvironment.getApplication()).apply {
        // Measuring and laying out first gives the view the width used by the time-to-x mapping
        // described above.
        measure(View.MeasureSpec.makeMeasureSpec(1016, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1016, 64)
        fullDurationSec = 60f
        range = TimeRange(0f, 10f)
        maximumSelectionSec = 15f
    }

    /**
     * Every event uses a down time of 0 and y 32, the vertical middle of the 64px view, so only
     * the action and x vary.
     */
    private fun touch(action: Int, x: Float) =
        view.onTouchEvent(MotionEvent.obtain(0L, SystemClock.uptimeMillis(), action, x, 32f, 0))

    @Test
    fun trimHandleDragIsCappedAtTheMaximumSelectionAndATapSeeksInsideTheRange() {
        val ranges = mutableListOf<TimeRange>()
        val seeks = mutableListOf<Float>()
        view.onRangeChange = { ranges += it }
        view.onSeek = { seeks += it }
        // The end handle sits at 10 / 60 * 1000 + 8 ≈ 174.7px, so x 175 grabs it.
        touch(MotionEvent.ACTION_DOWN, 175f)
        // x 1000 maps to (1000 - 8) / 1000 * 60 ≈ 59.5 s, but the selection is cut to the 15 s
        // maximum, giving 0 to 15.
        touch(MotionEvent.ACTION_MOVE, 1000f)
        touch(MotionEvent.ACTION_UP, 1000f)
        assertEquals(TimeRange(0f, 15f), ranges.last())
        assertEquals(TimeRange(0f, 15f), view.range)
        // x 700 maps to about 41.5 s, past the range end, so the single seek reported is clamped
        // to 15 s.
        touch(MotionEvent.ACTION_DOWN, 700f)
        assertEquals(listOf(15f), seeks)
    }

    @Test
    fun passiveProgressTakesNoTouchesAndLoadedSamplesReplaceTheLoadingState() {
        // In passive mode onTouchEvent returns false, so the event is not taken by the view.
        view.interactionMode = InteractionMode.PASSIVE_PROGRESS
        assertFalse(touch(MotionEvent.ACTION_DOWN, 175f))
        view.waveformState = WaveformLoadState.LOADING
        // Two hundred samples move the state from LOADING to LOADED, and an empty list then sets
        // EMPTY.
        view.setWaveform(List(200) { 0.5f })
        assertEquals(WaveformLoadState.LOADED, view.waveformState)
        view.setWaveform(emptyList())
        assertEquals(WaveformLoadState.EMPTY, view.waveformState)
    }
}
