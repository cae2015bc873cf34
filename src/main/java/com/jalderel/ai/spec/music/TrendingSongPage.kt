package com.jalderel.ai.spec.music

/** 热门歌曲分页结果。 */
data class TrendingSongPage(
    val anchor: String?,
    val end: Boolean,
    val list: List<TrendingSong>
)
