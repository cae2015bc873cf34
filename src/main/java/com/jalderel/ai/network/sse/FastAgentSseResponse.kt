/*
 * Result of decodeHttpResponse: no active stream for HTTP 204, otherwise the decoded frames.
 */
package com.jalderel.ai.network.sse

sealed interface FastAgentSseResponse {
    data object NoActiveStream : FastAgentSseResponse
    data class Stream(val frames: List<FastAgentSseFrame>) : FastAgentSseResponse
}
