/*
 * Serializable request body that carries a session id and its new title.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateAgentSessionTitleReqDto(
    val sessionId: Long,
    val title: String
)
