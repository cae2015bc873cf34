package com.jalderel.ai.feature.create.musiccover

/** Output resolution of the music cover video. */
enum class CoverResolution {
    P_720, P_1080
}
