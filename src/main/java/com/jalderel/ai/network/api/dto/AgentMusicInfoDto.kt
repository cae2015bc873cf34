/*
 * Holds one music track's details as a serializable data class for network payloads.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode as 0 for musicId and null
 * for the rest.
 */
@Serializable
data class AgentMusicInfoDto(
    val musicId: Long = 0L,
    val sn: String? = null,
    val beats: String? = null,
    val name: String? = null,
    val url: String? = null,
    val coverUrl: String? = null,
    val author: String? = null,
    val duration: Long? = null,
    val status: Int? = null,
    val platform: String? = null,
    val bpm: Float? = null
)
