package com.jalderel.ai.spec.music

/** 已使用曲目分页结果。 */
data class UsedTrackPage(
    val anchor: String?,
    val end: Boolean,
    val total: Int,
    val list: List<UsedTrack>
)
