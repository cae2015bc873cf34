/*
 * Holds one track's details. The status value sets its state: 9 or higher counts as ready, below
 * zero counts as failed, and 0 to 8 counts as neither.
 */
package com.jalderel.ai.spec.music

/**
 * Detailed music info DTO
 */
data class MusicInfo(
    val musicId: Long,
    val sn: String?,
    val name: String?,
    val author: String?,
    val coverUrl: String?,
    val url: String?,
    val status: Int,
    val beats: String?,
    val duration: Float?,
    val bpm: Float?
) {
    val isReady: Boolean get() = status >= 9
    val isFailed: Boolean get() = status < 0
}
