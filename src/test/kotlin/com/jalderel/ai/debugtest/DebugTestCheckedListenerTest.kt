/*
 * Calls DebugTestCheckedListener directly, with an index choosing the setting it writes: 0 for the
 * MV agent replay, 1 for the onbeat replay and 2 for the wire log. It then checks the saved
 * settings and the section visibility on DebugTestSettingsActivity.
 */
package com.jalderel.ai.debugtest

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugTestCheckedListenerTest {

    @Test
    fun replaySwitchSavesItsStateAndShowsSpeedsWhileOnAndWireLogSwitchKeepsTheRest() {
        val activity = Robolectric.buildActivity(DebugTestSettingsActivity::class.java).setup().get()
        // The speed radio is set first so that turning replay on saves 10 as its speed.
        activity.binding.radioSpeed.check(com.jalderel.ai.R.id.radioSpeed10x)

        DebugTestCheckedListener(activity, 0).onCheckedChanged(activity.binding.switchMvSseReplay, true)
        assertTrue(activity.store.loadSettings().mvAgentSseReplayEnabled)
        assertEquals(10, activity.store.loadSettings().mvAgentSseReplaySpeed)
        // Turning replay on also shows its speed section.
        assertEquals(View.VISIBLE, activity.binding.speedSection.visibility)

        DebugTestCheckedListener(activity, 1).onCheckedChanged(activity.binding.switchOnbeatSseReplay, false)
        assertFalse(activity.store.loadSettings().onbeatSseReplayEnabled)
        assertEquals(View.GONE, activity.binding.onbeatSpeedSection.visibility)

        // Turning the wire log on rewrites the settings but keeps the replay flag and speed saved
        // earlier.
        DebugTestCheckedListener(activity, 2).onCheckedChanged(activity.binding.switchWireLog, true)
        val saved = activity.store.loadSettings()
        assertTrue(saved.wireLogEnabled)
        assertTrue(saved.mvAgentSseReplayEnabled)
        assertEquals(10, saved.mvAgentSseReplaySpeed)
    }
}
