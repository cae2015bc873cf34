/*
 * Represents an agent session as typed, mostly nullable fields plus the complete JSON object they
 * were read from.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The serializer fills raw with the decoded object and encodes only raw, not the typed fields.
 */
@Serializable(with = FastCreateAgentSessionDtoSerializer::class)
data class FastCreateAgentSessionDto(
    val id: String? = null,
    val type: Int = 0,
    val flowUuid: String = "",
    val sessionsId: String? = null,
    val title: String? = null,
    val musicId: Long? = null,
    val prompt: String? = null,
    val agentVersion: String? = null,
    val agentScheme: String? = null,
    val ext: String? = null,
    val coverUrl: String? = null,
    val raw: JsonObject = JsonObject(emptyMap()),
)
