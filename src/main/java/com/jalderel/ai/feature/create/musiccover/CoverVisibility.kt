package com.jalderel.ai.feature.create.musiccover

/** Whether the finished cover is shown publicly. */
enum class CoverVisibility {
    PUBLIC, PRIVATE
}
