package com.jalderel.ai.feature.create.fast.final_

data class FinalRenderDraft(
    val videoUrl: String?,
    val musicUrl: String?,
    val aspectRatio: String?,
    val totalDurationSeconds: Double?,
    val resolution: FastFinalResolution?,
    val watermark: Boolean?,
    val slices: ArrayList<FastFinalSlice>
) {
    /**
     * The printed name is Input, not the class name.
     */
    override fun toString(): String =
        "Input(videoUrl=$videoUrl, musicUrl=$musicUrl, aspectRatio=$aspectRatio, " +
            "totalDurationSeconds=$totalDurationSeconds, resolution=$resolution, " +
            "watermark=$watermark, slices=$slices)"
}
