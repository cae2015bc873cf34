/*
 * Holds one slice video's URL, with an optional cover, aspect ratio and timing in seconds.
 */
package com.jalderel.ai.spec.fast.final_

data class FastLegacySliceVideo(
    val id: Long,
    val videoUrl: String,
    val coverUrl: String?,
    val aspectRatio: String?,
    val startSeconds: Double?,
    val endSeconds: Double?,
    val durationSeconds: Double?,
)
