/*
 * Streams a chat session's server-sent events from agentApiClient to a collector, converting each
 * raw line with toSessionEvent and mapSessionEvent and emitting only non-null events. A failed
 * stream emits Disconnected and then, up to three attempts in all, waits a growing delay, marks
 * the request body with state.was_disconnected through reconnectPayload, emits Reconnecting and
 * streams again. A failure after a final event ends the stream quietly instead.
 */
package com.jalderel.ai.adapter.agent.real

import com.jalderel.ai.spec.agent.AgentName
import com.jalderel.ai.spec.agent.ChatStreamEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.mapNotNull
import watermark.logging.EventTraceLogger
import org.json.JSONObject

/** Backoff before each reconnect, indexed by the failed attempt number minus one. */
private val streamSessionRetryDelays = listOf(1_000L, 2_000L, 4_000L)

internal suspend fun RealChatStreamAdapter.streamSessionEvents(
    body: ByteArray,
    agentName: AgentName,
    collector: FlowCollector<ChatStreamEvent>,
) {
    var currentBody = body
    var attempt = 1
    val maxAttempts = 3
    // Kept across attempts and true only while the most recently emitted event was final; it
    // decides whether a later failure is retried.
    var lastEventWasFinal = false

    while (true) {
        var eventsThisAttempt = 0
        val t0 = System.currentTimeMillis()
        try {
            agentApiClient
                .streamRawSSE(agentName.value, currentBody).mapNotNull { line -> toSessionEvent(line) }
                .collect { sseEvent ->
                    val (event, isFinal) =
                        mapSessionEvent(
                            eventType = sseEvent.eventType,
                            data = sseEvent.data,
                            parsedPayload = sseEvent.parsedPayload,
                        )
                    if (event != null) {
                        eventsThisAttempt++
                        lastEventWasFinal = false
                        collector.emit(event)
                        // Set only after emit returns, so a failure raised inside emit of a final
                        // event is still treated as unfinished and retried.
                        if (isFinal) lastEventWasFinal = true
                    }
                }
            EventTraceLogger.event(
                "sse.lifecycle",
                mapOf(
                    "phase" to "finished",
                    "totalEvents" to eventsThisAttempt,
                    "durationMs" to (System.currentTimeMillis() - t0),
                ),
            )
            return
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it never counts as a failed attempt or produces
            // Disconnected.
            throw e
        } catch (t: Throwable) {
            // The run already finished; a dropped connection afterwards is not retried.
            if (lastEventWasFinal) {
                EventTraceLogger.anomaly(
                    type = "STREAM_CLOSED_AFTER_RUN_FINISHED",
                    extra =
                        mapOf(
                            "attempt" to attempt,
                            "reason" to t.message,
                        ),
                )
                return
            }

            EventTraceLogger.warn(message = "stream error attempt=$attempt: ${t.message}")
            EventTraceLogger.event(
                "error.caught",
                mapOf(
                    "where" to "streamSession",
                    "attempt" to attempt,
                    "exception" to (t::class.simpleName ?: "Throwable"),
                    "message" to (t.message ?: "unknown"),
                ),
            )
            collector.emit(ChatStreamEvent.Disconnected(t.message ?: "unknown"))

            // A third failure returns without Reconnecting, leaving Disconnected as the
            // collector's last event.
            if (attempt >= maxAttempts) {
                return
            }

            // Attempt 1 fails: wait 1000 ms, emit Reconnecting(2). Attempt 2 fails: wait 2000 ms,
            // emit Reconnecting(3).
            delay(streamSessionRetryDelays[attempt - 1])
            currentBody = reconnectPayload(currentBody)
            collector.emit(ChatStreamEvent.Reconnecting(attempt + 1))
            attempt++
        }
    }
}

private fun reconnectPayload(body: ByteArray): ByteArray {
    // A body that is not a JSON object makes JSONObject throw, and that exception leaves the retry
    // loop.
    val obj = JSONObject(String(body, Charsets.UTF_8))
    val state =
        obj.optJSONObject("state") ?: JSONObject()
    state.put("was_disconnected", true)
    obj.put("state", state)
    return obj.toString().toByteArray(Charsets.UTF_8)
}
