/*
 * Wire shape of one prompt message, carrying its id, role and ordered parts.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastPromptUiMessageDto(
    val id: String,
    val role: String,
    val parts: List<FastPromptMessagePartDto>,
)
