/*
 * Immutable record of one track: only identity is required, the other fields may be null, and the
 * last three default to null.
 */
package com.jalderel.ai.spec.fast.music

data class FastMusicTrack(
    val identity: String,
    val musicId: Long?,
    val title: String?,
    val artist: String?,
    val coverUrl: String?,
    val audioUrl: String?,
    val durationSeconds: Double?,
    val sourceType: String?,
    val sourceId: String? = null,
    val assetSn: String? = null,
    val platform: String? = null,
)
