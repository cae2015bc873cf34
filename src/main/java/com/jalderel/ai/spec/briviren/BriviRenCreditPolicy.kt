/*
 * Estimates the credit cost of a generation from its duration and mode, preferring a positive
 * server estimate when one is given.
 */
package com.jalderel.ai.spec.briviren

import kotlin.math.ceil
import kotlin.math.max

object BriviRenCreditPolicy {
    const val LIP_SYNC_CREDITS_PER_SECOND: Int = 8
    const val SPOTLIGHT_CREDITS_PER_SECOND: Int = 36
    const val ORIGINAL_CREDITS_PER_SECOND: Int = 41
    const val BASE_CREDITS: Int = 14

    fun preferServer(
        estimatedCredits: Int?,
        durationSeconds: Int,
        mode: BriviRenGenerationMode
    ): Int {
        // Zero, negative or null server values fall back to the local estimate.
        val serverCredits = estimatedCredits?.takeIf { it > 0 }
        if (serverCredits != null) return serverCredits
        return estimate(durationSeconds, mode)
    }

    fun preferServer(
        estimatedCredits: Int?,
        durationSeconds: Double,
        mode: BriviRenGenerationMode
    ): Int {
        // Fractional seconds round up with a minimum of one, so 2.1 becomes 3.
        val seconds = max(1, ceil(durationSeconds).toInt())
        return preferServer(estimatedCredits, seconds, mode)
    }

    fun estimate(durationSeconds: Int, mode: BriviRenGenerationMode): Int {
        val seconds = max(1, durationSeconds)
        return if (mode == BriviRenGenerationMode.ART_TEXT) {
            spotlight(seconds)
        } else {
            original(seconds)
        }
    }

    fun original(durationSeconds: Int): Int {
        val d = durationSeconds.toDouble()
        // Clips bill at least four seconds.
        val clipCredits = max(4, ceil(d).toInt()) * ORIGINAL_CREDITS_PER_SECOND
        // Number of started 10-second segments
        val segmentCount = ceil(ceil(d) / 10.0).toInt()
        val lipSyncSeconds = ceil(d).toInt() + segmentCount
        // Worked example: 25 s gives 3 segments and 28 lip-sync seconds, so (1+28)*8 + 25*41 + 14
        // = 232 + 1025 + 14 = 1271.
        return (max(0, segmentCount - 2) + lipSyncSeconds) * LIP_SYNC_CREDITS_PER_SECOND + clipCredits + BASE_CREDITS
    }

    fun spotlight(durationSeconds: Int): Int {
        // Art-text cost is at least four seconds at 36 each plus the base, so 2 s gives 4*36+14 =
        // 158.
        return max(4, ceil(durationSeconds.toDouble()).toInt()) * SPOTLIGHT_CREDITS_PER_SECOND + BASE_CREDITS
    }
}
