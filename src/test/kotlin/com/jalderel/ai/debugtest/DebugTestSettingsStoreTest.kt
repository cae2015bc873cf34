/*
 * Checks DebugTestSettingsStore's defaults, its save and load round trip, and how it treats speeds
 * over the debug_test_settings preferences.
 */
package com.jalderel.ai.debugtest

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugTestSettingsStoreTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun savedSettingsReadBackAndOddSpeedsFallBackToOne() {
        val store = DebugTestSettingsStore(context)
        assertEquals(DebugTestSettings(false, 1, false, false, 1), store.loadSettings())

        store.saveSettings(DebugTestSettings(true, 10, true, true, 3))
        // The fifth value, 3, comes back as 1 while the speed 10 is kept, so not every speed value
        // is accepted.
        assertEquals(DebugTestSettings(true, 10, true, true, 1), store.loadSettings())

        // Writing 7 straight into the preference still reads back as 1, so the speed check runs on
        // load, not only on save.
        context.getSharedPreferences("debug_test_settings", Context.MODE_PRIVATE).edit()
            .putInt("mode_mv_agent_sse_replay_speed", 7).commit()
        assertEquals(1, store.loadSettings().mvAgentSseReplaySpeed)
    }
}
