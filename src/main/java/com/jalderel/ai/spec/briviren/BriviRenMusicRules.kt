/*
 * Limits a chosen music range to 10–30 seconds in milliseconds, and separately clamps a duration
 * in seconds to 1–30.
 */
package com.jalderel.ai.spec.briviren

object BriviRenMusicRules {
    const val MIN_DURATION_MS: Long = 10_000
    const val MAX_DURATION_MS: Long = 30_000
    const val TRANSPORT_MIN_SECONDS: Int = 1
    const val TRANSPORT_MAX_SECONDS: Int = 30

    fun isValidRange(startMs: Long, endMs: Long): Boolean {
        val duration = endMs - startMs
        // Both ends are inclusive: 5000 to 35000 passes, and a reversed range gives a negative
        // duration and fails.
        return duration >= MIN_DURATION_MS && duration <= MAX_DURATION_MS
    }

    fun clampDurationSeconds(durationSeconds: Double): Double {
        // For example, 0.5 becomes 1.0 and 42.0 becomes 30.0.
        return durationSeconds.coerceIn(TRANSPORT_MIN_SECONDS.toDouble(), TRANSPORT_MAX_SECONDS.toDouble())
    }
}
