/*
 * Raw lyric line whose start time may appear under any of three nullable fields.
 */
package com.jalderel.ai.spec.fast.music

data class MusicLyricLineRaw(
    val text: String? = null,
    val startTime: Double? = null,
    val startSeconds: Double? = null,
    val start: Double? = null,
)
