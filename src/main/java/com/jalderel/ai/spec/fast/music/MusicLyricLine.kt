/*
 * A lyric line with non-null text, an integer source index and an optional start time in seconds.
 */
package com.jalderel.ai.spec.fast.music

data class MusicLyricLine(
    val sourceIndex: Int,
    val text: String,
    val startSeconds: Double?,
)
