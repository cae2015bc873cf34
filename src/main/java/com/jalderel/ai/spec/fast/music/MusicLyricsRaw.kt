/*
 * Optional list of raw lyric lines, alongside an optional raw JSON payload.
 */
package com.jalderel.ai.spec.fast.music

import com.jalderel.ai.spec.fast.common.FastRawJson

data class MusicLyricsRaw(
    val lyrics: List<MusicLyricLineRaw>? = null,
    val raw: FastRawJson? = null,
)
