/*
 * Result of loadMusicInfo: a music id and status with track details, any of which may be null.
 */
package com.jalderel.ai.spec.fast.music

data class FastMusicInfo(
    val musicId: Long,
    val status: Int,
    val title: String?,
    val artist: String?,
    val coverUrl: String?,
    val audioUrl: String?,
    val durationSeconds: Double?,
    val currentOrder: Int?,
    val allOrder: Int?,
)
