package com.jalderel.ai.spec.music

/** Music platform capability. */
data class MusicPlatformConfig(
    val platform: String,
    val desc: String,
    val available: Int
)
