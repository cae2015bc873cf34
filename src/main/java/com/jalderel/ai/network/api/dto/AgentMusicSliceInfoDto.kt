/*
 * Holds one music slice's millisecond range, status and URLs; every field defaults to null, so
 * JSON with missing keys still decodes.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AgentMusicSliceInfoDto(
    val musicId: Long? = null,
    val rangStartMs: Long? = null,
    val rangEndMs: Long? = null,
    val status: Int? = null,
    val originUrl: String? = null,
    val resultUrl: String? = null,
)
