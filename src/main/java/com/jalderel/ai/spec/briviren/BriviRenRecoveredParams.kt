package com.jalderel.ai.spec.briviren

/**
 * 单条历史任务还原结果。
 */
data class BriviRenRecoveredParams(
    val flowUuid: String,
    val agentScheme: String?,
    val extJson: String?,
    val personaImgUrls: List<String>,
    val aspectRatio: String?,
    val resolution: String?,
    val enablePublic: Boolean,
    val openWatermark: Boolean,
    val prompt: String?,
    val musicId: Long?,
    val musicName: String?,
    val musicArtist: String?,
    val musicUrl: String?,
    val coverUrl: String?,
    /** 起始位置 ms */
    val rangStartMs: Long?,
    /** 结束位置 ms */
    val rangEndMs: Long?,
    /** 历史任务已经产出的视频 url */
    val historicalVideoUrl: String?,
)
