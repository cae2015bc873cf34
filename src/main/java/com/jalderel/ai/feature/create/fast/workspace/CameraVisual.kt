package com.jalderel.ai.feature.create.fast.workspace

/**
 * Pairs a framing LoadResult with a motion provider.
 */
internal data class FastDanceCameraVisual(
    val framing: LoadResult,
    val motion: FastBackActionProvider,
)
