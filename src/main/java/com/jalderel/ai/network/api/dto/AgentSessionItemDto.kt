/*
 * Carries one agent session record for kotlinx.serialization to encode and decode.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to zero, empty or null
 * instead of failing.
 */
@Serializable
data class AgentSessionItemDto(
    val id: Long = 0,
    val type: Int = 0,
    val flowUuid: String = "",
    val title: String? = null,
    val prompt: String? = null,
    val agentVersion: String? = null,
    val agentScheme: String? = null,
    val ext: String? = null,
    val coverUrl: String? = null
)
