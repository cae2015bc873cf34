/*
 * Serializable pair of an artifact's type and URL; both fields are required, non-null strings.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastConversationArtifactItemDto(
    val artifactType: String,
    val artifactUrl: String
)
