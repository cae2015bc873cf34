/*
 * Bundles a thread's parsed messages with its active-run fields, a nullable cursor and the raw
 * JSON alongside them.
 */
package com.jalderel.ai.spec.fast.agent

import com.jalderel.ai.spec.fast.common.FastRawJson

public data class FastThreadMessages(
    val threadId: String,
    val activeRunId: String?,
    val activeRunAfterSequence: Long,
    val messages: List<FastUiMessage>,
    val nextCursor: String?,
    val raw: FastRawJson,
)
