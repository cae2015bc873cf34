package com.jalderel.ai.spec.agent

/** musicDetails 行 */
data class VmMusicDetail(
    val id: Long,
    val url: String?,
    val durationMs: Long?,
    val mvUrl: String?,
    val videoMvStatus: Int,
    val mvWidth: Int?,
    val mvHeight: Int?,
    val mvCoverUrl: String?,
    val mvDurationMs: Long?,
)
