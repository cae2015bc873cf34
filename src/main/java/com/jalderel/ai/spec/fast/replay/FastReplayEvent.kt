package com.jalderel.ai.spec.fast.replay

import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastUiMessage
import com.jalderel.ai.spec.fast.common.FastRawJson

/**
 * Kotlin DTO matching the public `FastReplayEvent` projection.
 */
data class FastReplayEvent(
    val sequence: Long,
    val stableId: String,
    val logicalTimeMs: Long,
    val sourceTime: String?,
    val runId: String?,
    val kind: FastReplayEventKind,
    val payload: FastRawJson,
    val message: FastUiMessage? = null,
    val messageId: String? = null,
    val partId: String? = null,
    val delta: String? = null,
    val part: FastMessagePart? = null,
    val stage: String? = null,
    val assetType: String? = null,
    val assetId: String? = null,
    val total: Int? = null,
    val identityField: String? = null,
    val identityValue: String? = null,
    val matched: Boolean? = null,
    val status: String? = null
)
