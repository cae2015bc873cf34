package com.jalderel.ai.spec.music

/** 热门歌曲。 */
data class TrendingSong(
    val musicId: Long?,
    val sn: String?,
    val platform: String?,
    val name: String?,
    val author: String?,
    val coverUrl: String,
    val url: String?,
    val playCount: Int,
    val likesCount: Int
)
