package com.jalderel.ai.spec.discover

/** A MV detail item. */
data class MvDetail(
    val mvId: Long,
    val name: String,
    val coverUrl: String,
    val prompt: String,
    val videoUrl: String,
    val thumbVideoUrl: String?,
    val height: Int,
    val width: Int,
    val type: Int,
    val personaImgUrls: List<String>,
    val personaConsistEnabled: Boolean,
    val agentVersion: String,
    val musicInfo: MvDetailMusicInfo,
    val filterInfo: MvFilterInfo,
)
