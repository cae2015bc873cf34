/*
 * Immutable record of one time span within the track named by musicId; videoUrl and coverUrl
 * default to null, durationMs to zero.
 */
package com.jalderel.ai.spec.ai

data class MusicSegment(
    val id: String,
    val musicId: String,
    val startMs: Long,
    val endMs: Long,
    val tempo: Int,
    val energy: Float,
    val beats: List<Long>,
    val videoUrl: String? = null,
    val coverUrl: String? = null,
    val durationMs: Long = 0L,
)
