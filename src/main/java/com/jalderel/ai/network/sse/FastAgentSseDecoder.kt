/*
 * Turns server-sent-event text into frames. acceptLine buffers data lines until a blank line, then
 * flushEvent joins them into one payload. That payload becomes either a Done marker or a Data
 * frame holding a parsed chunk. Frames accumulate until drainFrames or finish returns them, so
 * callers feed lines in order and call finish last to flush an event with no trailing blank line.
 * decodeHttpResponse applies this to a whole response body.
 */
package com.jalderel.ai.network.sse

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class FastAgentSseDecoder(
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    // Holds the data lines of the event being read and is cleared on each flush.
    private val dataLines = mutableListOf<String>()
    private val frames = mutableListOf<FastAgentSseFrame>()

    fun acceptLine(rawLine: String) {
        // Stripping a trailing carriage return lets CRLF bodies end events on blank lines too.
        val line = rawLine.removeSuffix("\r")
        if (line.isEmpty()) {
            flushEvent()
            return
        }

        // Other fields such as event: or id: are ignored. Only one space after the colon is
        // removed, so "data:  x" keeps " x".
        if (line.startsWith("data:")) {
            dataLines += line.removePrefix("data:").removePrefix(" ")
        }
    }

    fun drainFrames(): List<FastAgentSseFrame> {
        if (frames.isEmpty()) return emptyList()
        return frames.toList().also { frames.clear() }
    }

    fun finish(): List<FastAgentSseFrame> {
        flushEvent()
        return drainFrames()
    }

    private fun flushEvent() {
        if (dataLines.isEmpty()) return

        // Multi-line data is rejoined with newlines, so "data: {" then "data: }" gives "{\n}".
        val payload = dataLines.joinToString("\n").trim()
        dataLines.clear()

        if (payload.isEmpty()) return

        if (payload == DONE_SENTINEL) {
            frames += FastAgentSseFrame.Done
            return
        }

        val element = try {
            json.parseToJsonElement(payload)
        } catch (error: SerializationException) {
            // A non-JSON payload throws a wrapped exception rather than being skipped.
            throw SerializationException("Invalid Fast Agent SSE data frame", error)
        }
        // Valid JSON that is not an object, such as an array, still yields a Data frame with type,
        // ids and data all null.
        val obj = element as? JsonObject
        frames += FastAgentSseFrame.Data(
            FastUiMessageChunkDto(
                type = obj.string("type"),
                messageId = obj.string("messageId", "message_id"),
                partId = obj.string("id", "partId", "part_id"),
                data = obj?.get("data"),
                raw = element,
            ),
        )
    }

    companion object {
        private const val DONE_SENTINEL = "[DONE]"

        fun decodeHttpResponse(
            statusCode: Int,
            body: String,
            json: Json = Json { ignoreUnknownKeys = true },
        ): FastAgentSseResponse {
            // 204 is checked before the 2xx range so it is not decoded as an empty stream.
            if (statusCode == 204) return FastAgentSseResponse.NoActiveStream
            require(statusCode in 200..299) { "Fast Agent SSE HTTP $statusCode" }

            val decoder = FastAgentSseDecoder(json)
            body.lineSequence().forEach(decoder::acceptLine)
            return FastAgentSseResponse.Stream(decoder.finish())
        }
    }
}
