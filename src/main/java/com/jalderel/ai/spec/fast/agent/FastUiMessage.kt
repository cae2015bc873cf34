/*
 * One thread message: role, list of parts, optional createdAt and metadata, and raw JSON.
 */
package com.jalderel.ai.spec.fast.agent

import com.jalderel.ai.spec.fast.common.FastRawJson

public data class FastUiMessage(
    val id: String,
    val role: FastMessageRole,
    val parts: List<FastMessagePart>,
    val createdAt: String?,
    val metadata: FastRawJson?,
    val raw: FastRawJson,
)
