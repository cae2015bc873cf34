package com.jalderel.ai.spec.ai

/** 视频片段及其渲染状态。 */
public data class VideoClip(
    val id: String,
    val frameId: String,
    val videoUrl: String?,
    val thumbnailUrl: String? = null,
    val durationMs: Long,
    val progress: Int,
    val status: VideoClipStatus,
)
