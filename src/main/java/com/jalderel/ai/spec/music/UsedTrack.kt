package com.jalderel.ai.spec.music

/** 用户已使用曲目。 */
data class UsedTrack(
    val userMusicRelId: Long,
    val musicId: Long,
    val sn: String?,
    val platform: String?,
    val status: Int,
    val name: String?,
    val author: String?,
    val coverUrl: String?,
    val url: String?
)
