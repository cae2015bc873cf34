/*
 * Tests the picker's pure helpers: clamping a trim window to the track and to a duration limit,
 * checking a duration against a limit, and reading a time range back from a result Intent.
 */
package com.jalderel.ai.ui.widgets.music

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import trim.TimeRange as TrimRange

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicPickerUtilsTest {
    @Test
    fun clampKeepsTheWindowInsideTheTrackAndWithinItsLimits() {
        // A window that must grow to the 10 s minimum at the track's end grows backwards.
        assertEquals(TrimRange(110f, 120f), MusicPickerUtils.clampTimeRange(TrimRange(115f, 140f), 120f, 30f))
        // Too short a window grows to the 10 s minimum; too long a one is cut to the limit.
        assertEquals(TrimRange(0f, 10f), MusicPickerUtils.clampTimeRange(TrimRange(0f, 4f), 120f, 30f))
        // 5 to 80 is 75 s, over the 30 s limit, so the end is cut to 5 + 30 = 35.
        assertEquals(TrimRange(5f, 35f), MusicPickerUtils.clampTimeRange(TrimRange(5f, 80f), 120f, 30f))
    }

    @Test
    fun durationLimitTreatsUnknownAsAllowedAndZeroAsRefused() {
        // A duration of -1 counts as unknown and passes, and a null limit lets any duration pass.
        assertTrue(MusicPickerUtils.isWithinLimit(-1, 30f))
        assertFalse(MusicPickerUtils.isWithinLimit(0, 30f))
        assertFalse(MusicPickerUtils.isWithinLimit(31, 30f))
        assertTrue(MusicPickerUtils.isWithinLimit(600, null))
    }

    @Test
    fun resultRangePrefersMillisecondsAndFallsBackToSeconds() {
        val precise = Intent().putExtra("time_range_start_ms", 1500L).putExtra("time_range_end_ms", 4200L)
            .putExtra("time_range_start", 7).putExtra("time_range_end", 9)
        val range = MusicPickerUtils.parseTimeRangeExtra(precise)!!
        // 1500 ms rounds down to 1 s and 4200 ms rounds up to 5 s, so the whole-second range
        // covers the precise one, while endMs keeps the exact value.
        assertEquals(1, range.startSec)
        assertEquals(5, range.endSec)
        assertEquals(4200L, range.endMs)

        val seconds = Intent().putExtra("time_range_start_ms", 5000L).putExtra("time_range_end_ms", 1000L)
            .putExtra("time_range_start", 7).putExtra("time_range_end", 9)
        // A millisecond start after its end is not used, so the second-based extras are read
        // instead.
        assertEquals(7, MusicPickerUtils.parseTimeRangeExtra(seconds)!!.startSec)
        assertNull(MusicPickerUtils.parseTimeRangeExtra(Intent()))
    }
}
