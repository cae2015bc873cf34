/*
 * Holds one video asset's identity and URL, plus optional order and durations in seconds;
 * expected, start, end and measured values default to null.
 */
package com.jalderel.ai.spec.fast.final_

data class FastRawVideoAsset(
    val identity: String,
    val url: String,
    val order: Int?,
    val durationSeconds: Double?,
    val expectedDurationSeconds: Double? = null,
    val startSeconds: Double? = null,
    val endSeconds: Double? = null,
    val measuredDurationSeconds: Double? = null,
)
