/*
 * Serializable request body holding an anchor string, an Int limit and an isMe flag.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastUsedMusicReqDto(
    val anchor: String,
    val limit: Int,
    val isMe: Boolean,
)
