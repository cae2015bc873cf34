package com.jalderel.ai.feature.create.fast.final_

/**
 * What a final render input is built from: the root video or its slices, the music, the frame
 * shape (resolution, else aspect ratio) and the watermark choice.
 */
internal data class FastFinalInput(
    val videoUrl: String?,
    val musicUrl: String?,
    val aspectRatio: String?,
    val totalDurationSeconds: Double?,
    val resolution: FastFinalResolution? = null,
    val watermark: Boolean? = null,
    val slices: List<FastFinalSlice>,
)
