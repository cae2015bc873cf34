/*
 * Serializable list of MusicItemDto entries; absent cursor decodes as null, absent hasMore as
 * false.
 */
package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

@Serializable
data class MusicPage(
    val items: List<MusicItemDto>,
    val cursor: String? = null,
    val hasMore: Boolean = false,
)
