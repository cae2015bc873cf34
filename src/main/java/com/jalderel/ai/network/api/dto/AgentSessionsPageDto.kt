/*
 * Decoded page of agent sessions; absent fields yield an empty final page.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AgentSessionsPageDto(
    val anchor: String? = null,
    val end: Boolean = true,
    val list: List<AgentSessionItemDto> = emptyList(),
)
