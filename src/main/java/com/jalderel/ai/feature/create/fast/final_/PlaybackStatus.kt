package com.jalderel.ai.feature.create.fast.final_

/** Player state shown by the final preview. */
enum class PlaybackStatus { IDLE, PREPARING, PLAYING, PAUSED, ENDED, ERROR }
