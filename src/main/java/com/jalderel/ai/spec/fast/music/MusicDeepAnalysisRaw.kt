/*
 * Deep analysis result holding an optional overall energy arc and a required raw JSON payload.
 */
package com.jalderel.ai.spec.fast.music

import com.jalderel.ai.spec.fast.common.FastRawJson

data class MusicDeepAnalysisRaw(
    val overallEnergyArc: String? = null,
    val raw: FastRawJson,
)
