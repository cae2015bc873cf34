/*
 * Models streamed agent output: raw JSON chunks tagged by type and ids, plus end-of-stream and
 * no-stream markers.
 */
package com.jalderel.ai.spec.fast.agent

import com.jalderel.ai.spec.fast.common.FastRawJson

sealed interface FastAgentStreamItem {
    data class Chunk(
        val type: String?,
        val messageId: String?,
        val partId: String?,
        val raw: FastRawJson,
    ) : FastAgentStreamItem

    data object Done : FastAgentStreamItem
    data object NoActiveStream : FastAgentStreamItem
}
