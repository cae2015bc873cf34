package com.jalderel.ai.spec.agent

/** 分辨率积分（720p / 1080p 各一档） */
data class ResolutionCredits(
    val credits720p: Int,
    val credits1080p: Int,
)
