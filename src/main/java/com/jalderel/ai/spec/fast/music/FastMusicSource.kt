/*
 * Pairs a required identity with an optional url and metadata; only coverUrl has a default, null.
 */
package com.jalderel.ai.spec.fast.music

data class FastMusicSource(
    val identity: String,
    val url: String?,
    val title: String?,
    val artist: String?,
    val durationSeconds: Double?,
    val coverUrl: String? = null,
)
