/*
 * Serializable paging parameters for agent sessions, defaulting to anchor "1" and limit 20.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AgentSessionsReqDto(
    val anchor: String? = "1",
    val limit: Int = 20,
)
