/*
 * Carries one task's full detail record: status, config versions and JSON, source, music and
 * output URLs, video info and slice videos.
 */
package com.jalderel.ai.spec.fast.final_

/**
 * When styleConfigJson is not passed, it defaults to styleConfig's rawJson, and to null if
 * styleConfig is null.
 */
data class FastLegacyTaskDetail(
    val recordId: Long?,
    val lrcConfigVersion: Int?,
    val outputVideoUrl: String?,
    val styleConfigVersion: Int?,
    val taskStatus: FastLegacyTaskStatus,
    val errorCode: String?,
    val lrcConfigJson: String?,
    val styleConfig: FastRenderStyleConfig?,
    val videoInfo: FastLegacyVideoInfo?,
    val videoUrl: String?,
    val aspectRatio: String?,
    val musicUrl: String?,
    val sliceVideos: List<FastLegacySliceVideo>,
    val styleConfigJson: String? = styleConfig?.rawJson,
)
