/*
 * Holds one agent session record that kotlinx.serialization decodes, with a default for every
 * field.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Keys absent from the input take these defaults, so decoding accepts partial payloads.
 */
@Serializable
data class AgentSessionResultDto(
    val id: Long = 0,
    val type: Int = 0,
    val flowUuid: String = "",
    val title: String? = null,
    val prompt: String? = null,
    val agentVersion: String? = null,
    val agentScheme: String? = null,
    val ext: String? = null
)
