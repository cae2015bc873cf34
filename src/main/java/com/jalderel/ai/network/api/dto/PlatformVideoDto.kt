package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * A video imported from a platform (`getPlatformVideo`). Only id and status are required; every
 * other field may be absent.
 */
@Serializable
data class PlatformVideoDto(
    val id: Long,
    val sn: String? = null,
    val platformValue: String? = null,
    val name: String? = null,
    val author: String? = null,
    val coverUrl: String? = null,
    val copyUrl: String? = null,
    val durationMs: Long? = null,
    val status: Int,
)
