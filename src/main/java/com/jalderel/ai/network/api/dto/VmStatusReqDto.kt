/*
 * Serializable wrapper for one agentMusicMvId, which must be present when decoding because it has
 * no default.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class VmStatusReqDto(val agentMusicMvId: Long)
