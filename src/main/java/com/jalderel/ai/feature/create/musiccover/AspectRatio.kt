package com.jalderel.ai.feature.create.musiccover

/** Aspect ratio of the music cover video. */
enum class AspectRatio {
    R_16_9, R_4_3, R_1_1, R_3_4, R_9_16
}
