/*
 * Immutable record of one track's analysis values, keyed by musicId; keyPoints defaults to an
 * empty list.
 */
package com.jalderel.ai.spec.ai

data class MusicAnalysis(
    val musicId: String,
    val bpm: Int,
    val key: String,
    val mood: String,
    val energy: Float,
    val genre: String,
    val durationMs: Long,
    val keyPoints: List<String> = emptyList(),
)
