/*
 * Serializable wrapper for one required flowUuid string; it has no default, so decoding fails if
 * the key is missing.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AgentParamsDetailReqDto(
    val flowUuid: String,
)
