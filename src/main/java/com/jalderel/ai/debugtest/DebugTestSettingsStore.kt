/*
 * Persists debug settings in the private debug_test_settings preferences, one key per field. Both
 * load and save pass speeds through clampSpeed, so any speed outside 1, 5 and 10 becomes 1.
 * Missing keys default to off and 1x.
 */
package com.jalderel.ai.debugtest

import android.content.Context
import android.content.SharedPreferences

/** 读写"mode_"前缀的调试配置 */
class DebugTestSettingsStore(context: Context) {

    companion object {
        private val SPEEDS = setOf(1, 5, 10)

        /** 倍速非预设值时回退到 1x */
        private fun clampSpeed(speed: Int): Int = if (speed in SPEEDS) speed else 1
    }

    private val prefs = context.getSharedPreferences("debug_test_settings", Context.MODE_PRIVATE)

    /**
     * Each call builds a fresh snapshot; for example, a stored speed of 3 comes back as 1.
     */
    fun loadSettings(): DebugTestSettings = DebugTestSettings(
        mvAgentSseReplayEnabled = prefs.getBoolean("mode_mv_agent_sse_replay_enabled", false),
        mvAgentSseReplaySpeed = clampSpeed(prefs.getInt("mode_mv_agent_sse_replay_speed", 1)),
        wireLogEnabled = prefs.getBoolean("mode_wire_log_enabled", false),
        onbeatSseReplayEnabled = prefs.getBoolean("mode_onbeat_sse_replay_enabled", false),
        onbeatSseReplaySpeed = clampSpeed(prefs.getInt("mode_onbeat_sse_replay_speed", 1)),
    )

    /**
     * apply writes to disk asynchronously, but the in-memory preferences update at once, so an
     * immediate loadSettings sees the new values.
     */
    fun saveSettings(settings: DebugTestSettings) {
        prefs.edit()
            .putBoolean("mode_mv_agent_sse_replay_enabled", settings.mvAgentSseReplayEnabled)
            .putInt("mode_mv_agent_sse_replay_speed", clampSpeed(settings.mvAgentSseReplaySpeed))
            .putBoolean("mode_wire_log_enabled", settings.wireLogEnabled)
            .putBoolean("mode_onbeat_sse_replay_enabled", settings.onbeatSseReplayEnabled)
            .putInt("mode_onbeat_sse_replay_speed", clampSpeed(settings.onbeatSseReplaySpeed))
            .apply()
    }
}
