package com.jalderel.ai.spec.fast.replay

import com.jalderel.ai.spec.fast.common.FastRawJson

/**
 * Replay metadata; the full metadata is kept as raw JSON next to the typed keys.
 */
data class FastReplayMetadata(
    val title: String?,
    val aspectRatio: String?,
    val locale: String?,
    val raw: FastRawJson,
)
