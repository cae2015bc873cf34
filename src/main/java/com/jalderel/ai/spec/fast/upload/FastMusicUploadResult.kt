/*
 * Holds a finished upload's data; artist and cover default to empty strings, not null.
 */
package com.jalderel.ai.spec.fast.upload

data class FastMusicUploadResult(
    val musicId: Long,
    val copyUrl: String,
    val name: String,
    val durationSeconds: Double,
    val artist: String = "",
    val coverUrl: String = "",
)
