/*
 * A serializable payload that pairs a flow UUID string with a list of conversation artifact items.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastSaveConversationArtifactsRequestDto(
    val flowUuid: String,
    val artifacts: List<FastConversationArtifactItemDto>,
)
