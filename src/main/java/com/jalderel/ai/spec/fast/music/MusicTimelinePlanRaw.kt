/*
 * Pairs a required raw payload with two optional totals that default to null.
 */
package com.jalderel.ai.spec.fast.music

import com.jalderel.ai.spec.fast.common.FastRawJson

data class MusicTimelinePlanRaw(
    val totalDurationSec: Double? = null,
    val totalDurationSeconds: Double? = null,
    val raw: FastRawJson,
)
