/*
 * A decoded agent event is either a parsed chunk or the [DONE] end marker.
 */
package com.jalderel.ai.network.sse

sealed interface FastAgentSseFrame {
    data class Data(val chunk: FastUiMessageChunkDto) : FastAgentSseFrame
    data object Done : FastAgentSseFrame
}
