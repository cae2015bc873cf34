package com.jalderel.ai.spec.discover

/** Music info embedded in an MV detail (`musicInfo`). */
data class MvDetailMusicInfo(
    val musicId: Long,
    val musicName: String,
    val musicAuthor: String,
    val musicPlayUrl: String,
    val musicCoverUrl: String,
)
