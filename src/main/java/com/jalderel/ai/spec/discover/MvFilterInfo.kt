package com.jalderel.ai.spec.discover

/** Filter info embedded in an MV detail (`filterInfo`). */
data class MvFilterInfo(
    val filterId: Long,
    val coverUrl: String,
    val likeCount: Int,
    val hasLiked: Boolean,
    val pageLink: String,
    val mvCreateTime: String,
    val remixCount: Int,
    val fullTrack: Boolean,
    val aspectRatio: String,
    val downloadStatus: Int,
    val downloadUrl: String?,
)
