/*
 * Immutable record of musicId, rangStartMs to rangEndMs bounds, status and origin and result URLs,
 * all nullable.
 */
package com.jalderel.ai.spec.create

data class AgentMusicSliceInfo(
    val musicId: Long?,
    val rangStartMs: Long?,
    val rangEndMs: Long?,
    val status: Int?,
    val originUrl: String?,
    val resultUrl: String?,
)
