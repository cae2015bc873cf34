/*
 * Serializable run metadata for a chat request: a required client run id and an optional agent
 * kind string, sent under the request's metadata key.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With Mode.NEVER, a null agentKind is left out of the encoded JSON instead of being written as
 * null.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FastChatMetadataDto(
    @SerialName("client_run_id")
    val clientRunId: String,
    @SerialName("agent_kind")
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val agentKind: String? = null,
)
