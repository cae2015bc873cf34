/*
 * Immutable music track record keyed by a non-null musicId; every other field, including duration,
 * status and bpm, may be null.
 */
package com.jalderel.ai.spec.create

data class AgentMusicInfo(
    val musicId: Long,
    val sn: String?,
    val beats: String?,
    val name: String?,
    val url: String?,
    val coverUrl: String?,
    val author: String?,
    val duration: Long?,
    val status: Int?,
    val platform: String?,
    val bpm: Float?,
)
