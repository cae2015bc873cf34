package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.AppError
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.ResponseBody

/** One server-sent event: its `event:` name (null when absent) and its joined `data:` lines. */
internal data class FastSseEvent(val event: String?, val data: String)

/**
 * Reads [responseBody] as a server-sent event stream and hands each event to [onEvent] in order.
 * A blank line ends an event; several `data:` lines join with newlines; "[DONE]" ends the stream.
 * An `error` event fails the stream with its message, prefixed by [errorPrefix].
 */
internal suspend fun collectFastSse(
    responseBody: ResponseBody,
    errorPrefix: String,
    json: Json,
    onEvent: suspend (FastSseEvent) -> Unit,
) {
    var name: String? = null
    val data = mutableListOf<String>()

    suspend fun dispatch(): Boolean {
        if (data.isEmpty()) {
            name = null
            return true
        }
        val event = FastSseEvent(name, data.joinToString("\n"))
        name = null
        data.clear()
        if (event.data.trim() == "[DONE]") return false
        if (event.event == "error") {
            val message = runCatching {
                json.parseToJsonElement(event.data).jsonObject["message"]?.jsonPrimitive?.contentOrNull
            }.getOrNull() ?: event.data
            throw AppError.Server("FAST_SSE_ERROR", "$errorPrefix: $message")
        }
        onEvent(event)
        return true
    }

    responseBody.charStream().buffered().use { reader ->
        while (true) {
            val line = reader.readLine()?.removeSuffix("\r") ?: break
            when {
                line.isEmpty() -> if (!dispatch()) return
                line.startsWith("event:") -> name = line.removePrefix("event:").trim()
                line.startsWith("data:") -> data += line.removePrefix("data:").removePrefix(" ")
            }
        }
        dispatch()
    }
}
