/*
 * Serializable track record; if coverUrl is absent from the input, it decodes as null.
 */
package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

@Serializable
data class MusicItemDto(
    val id: String,
    val title: String,
    val artist: String,
    val url: String,
    val durationMs: Long,
    val coverUrl: String? = null,
)
