/*
 * Decodes prompt-enhancement SSE text into frames. acceptLine collects data fields, and a blank
 * line flushes them into one payload. Each payload becomes a Done marker or a Data frame built by
 * toFrame. finish flushes any trailing event and returns the buffered frames, and decode runs a
 * whole body through a fresh decoder.
 */
package com.jalderel.ai.network.sse

import com.jalderel.ai.network.api.dto.FastPromptEnhancementFrame
import com.jalderel.ai.network.api.dto.FastPromptEnhancementSseFrame
import com.jalderel.ai.network.api.dto.stringField
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class FastPromptEnhancementSseDecoder(
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    private val dataLines = mutableListOf<String>()
    private val frames = mutableListOf<FastPromptEnhancementSseFrame>()

    fun acceptLine(rawLine: String) {
        val line = rawLine.removeSuffix("\r")
        if (line.isEmpty()) {
            flushEvent()
            return
        }

        if (line.startsWith("data:")) {
            dataLines += line.removePrefix("data:").removePrefix(" ")
        }
    }

    // Copies then clears the buffer, so each frame is returned by only one call; an empty buffer
    // gives an empty list.
    fun drainFrames(): List<FastPromptEnhancementSseFrame> =
        frames.toList().also { frames.clear() }

    fun finish(): List<FastPromptEnhancementSseFrame> {
        flushEvent()
        return drainFrames()
    }

    private fun flushEvent() {
        if (dataLines.isEmpty()) return

        val payload = dataLines.joinToString("\n").trim()
        dataLines.clear()

        // A payload that is only whitespace, such as a lone "data: " line, produces no frame.
        if (payload.isEmpty()) return
        if (payload == DONE_SENTINEL) {
            frames += FastPromptEnhancementSseFrame.Done
            return
        }

        val root = try {
            json.parseToJsonElement(payload)
        } catch (error: SerializationException) {
            // Malformed JSON throws instead of being skipped, which ends decode for the whole
            // body.
            throw SerializationException("Invalid Fast AI Enhance SSE frame", error)
        }
        frames += FastPromptEnhancementSseFrame.Data(root.toFrame())
    }

    private fun JsonElement.toFrame(): FastPromptEnhancementFrame =
        FastPromptEnhancementFrame(
            type = stringField("type") ?: "unknown",
            partId = stringField("id", "partId", "part_id"),
            delta = stringField("delta", "textDelta", "text_delta"),
            message = stringField("errorText", "message", "error", "reason"),
            code = stringField("code", "errorCode", "error_code"),
            raw = this as? JsonObject ?: this,
        )

    companion object {
        // Blank lines end events, and finish emits the last one even without a trailing blank
        // line.
        fun decode(
            body: String,
            json: Json = Json { ignoreUnknownKeys = true },
        ): List<FastPromptEnhancementSseFrame> {
            val decoder = FastPromptEnhancementSseDecoder(json)
            body.lineSequence().forEach(decoder::acceptLine)
            return decoder.finish()
        }

        private const val DONE_SENTINEL = "[DONE]"
    }
}
