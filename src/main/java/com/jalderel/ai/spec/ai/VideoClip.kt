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
    /** Serial number of the clip in its step; 0 when the state gives none. */
    val serialNo: Int = 0,
)
