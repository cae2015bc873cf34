/*
 * Turns raw server-sent-event lines into typed ChatStreamEvent values and forwards them to a
 * downstream collector. Each line starting with "data:" is parsed as a JSON object, its "type"
 * field picks one emit helper, and every helper sends its event through emitDownstream. State is
 * shared with the caller through the Ref holders: eventIndex counts each event that has a type,
 * and runFinishedReceived is set on RUN_FINISHED or RUN_ERROR. Malformed events are swallowed, but
 * an error thrown by the downstream collector is rethrown.
 */
package com.jalderel.ai.adapter.agent.real

import com.jalderel.ai.spec.agent.ChatStreamEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class StreamSessionCollector(
    private val adapter: RealChatStreamAdapter,
    private val eventIndex: Ref.IntRef,
    private val collector: FlowCollector<ChatStreamEvent>,
    private val runFinishedReceived: Ref.BooleanRef,
) : FlowCollector<String> {
    /**
     * Holds the exception thrown by collector.emit, so that the catch in emit can tell downstream
     * failures from parse failures by identity.
     */
    private var downstreamError: Throwable? = null

    override suspend fun emit(value: String) {
        if (!value.startsWith("data:")) return
        val jsonPayload = value.substringAfter("data:").trim()
        // Blank keep-alive lines and the end marker carry no event; for example "data: [DONE]"
        // trims to "[DONE]" and returns.
        if (jsonPayload.isBlank() || jsonPayload == "[DONE]") return

        try {
            val payload = adapter.json.parseToJsonElement(jsonPayload).jsonObject
            val eventType = payload["type"]?.jsonPrimitive?.contentOrNull ?: return
            val snapshot = payload["snapshot"]?.jsonObject
            // Incremented before dispatch, so unknown types are counted as well.
            eventIndex.element++

            when (eventType) {
                "STATE_SNAPSHOT" -> emitStateSnapshot(snapshot)
                "MESSAGES_SNAPSHOT" -> emitMessagesSnapshot(payload)
                "RUN_STARTED" -> emitRunStarted()
                "STEP_STARTED" -> emitStepStarted(payload)
                "STEP_FINISHED" -> emitStepFinished()
                "RUN_FINISHED" -> emitRunFinished()
                "RUN_ERROR" -> emitRunError(payload)
                "TEXT_MESSAGE_CHUNK" -> emitTextChunk(payload)
                else -> {
                    // Unknown event type, ignore
                }
            }
        } catch (t: Throwable) {
            // Only the exact throwable recorded by emitDownstream propagates; any other failure,
            // such as invalid JSON, is dropped so that one bad event does not end the stream.
            if (t === downstreamError) throw t
            val errMsg = t.message ?: "unknown"
            // Ignore parse errors for individual events
        }
    }

    private suspend fun emitStateSnapshot(snapshot: JsonObject?) {
        if (snapshot == null) return

        emitDownstream(ChatStreamEvent.State(adapter.decoder.parseStateMessage(snapshot.toString())))
    }

    private suspend fun emitMessagesSnapshot(payload: JsonObject) {
        val messages = payload["messages"]?.jsonArray ?: return
        for (msgElement in messages) {
            val msgObj = msgElement.jsonObject
            if (msgObj["role"]?.jsonPrimitive?.contentOrNull != "assistant") continue
            val content = msgObj["content"]?.jsonPrimitive?.contentOrNull ?: continue
            // When no id can be extracted, the whole content becomes the dedup key. The id is
            // added only after parsing succeeds, so content that fails to parse is tried again on
            // a later snapshot.
            val structuredId = adapter.extractStructuredId(content) ?: content
            if (adapter.processedStructuredIds.contains(structuredId)) continue
            val structuredPayload = adapter.parseStructuredFromContent(content) ?: continue
            adapter.processedStructuredIds.add(structuredId)
            emitDownstream(ChatStreamEvent.Structured(structuredPayload))
        }
    }

    private suspend fun emitRunStarted() {
        emitDownstream(ChatStreamEvent.RunStarted)
    }

    private suspend fun emitStepStarted(payload: JsonObject) {
        val stepName = payload["stepName"]?.jsonPrimitive?.contentOrNull
        emitDownstream(ChatStreamEvent.StepStarted(stepName))
    }

    private suspend fun emitStepFinished() {
        emitDownstream(ChatStreamEvent.StepFinished)
    }

    private suspend fun emitRunFinished() {
        runFinishedReceived.element = true
        emitDownstream(ChatStreamEvent.RunFinished)
    }

    private suspend fun emitRunError(payload: JsonObject) {
        // "message" is preferred, with "error" as the fallback; if neither is present, the message
        // is null.
        val message = payload["message"]?.jsonPrimitive?.contentOrNull
            ?: payload["error"]?.jsonPrimitive?.contentOrNull
        val errorCode = payload["code"]?.jsonPrimitive?.contentOrNull
        // An error also counts as the end of the run for the caller's flag.
        runFinishedReceived.element = true
        emitDownstream(ChatStreamEvent.RunError(message, errorCode))
    }

    private suspend fun emitTextChunk(payload: JsonObject) {
        // A chunk without "delta" is dropped, while a missing messageId becomes an empty string.
        val delta = payload["delta"]?.jsonPrimitive?.contentOrNull ?: return
        val messageId = payload["messageId"]?.jsonPrimitive?.contentOrNull ?: ""
        emitDownstream(ChatStreamEvent.TextChunk(messageId, delta))
    }

    private suspend fun emitDownstream(event: ChatStreamEvent) {
        try {
            collector.emit(event)
        } catch (t: Throwable) {
            downstreamError = t
            throw t
        }
    }
}
