/*
 * Describes one music track as a data class that kotlinx.serialization can encode and decode.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so a key missing from the input decodes to zero or null instead of
 * failing.
 */
@Serializable
data class MusicInfoDto(
    val musicId: Long = 0,
    val sn: String? = null,
    val name: String? = null,
    val author: String? = null,
    val coverUrl: String? = null,
    val url: String? = null,
    val status: Int = 0,
    val curOrder: Int? = null,
    val allOrder: Int? = null,
    val beats: String? = null,
    val duration: Float? = null,
    val bpm: Float? = null,
)
