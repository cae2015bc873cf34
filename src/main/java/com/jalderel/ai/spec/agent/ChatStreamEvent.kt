/*
 * Defines the closed set of events a chat stream emits: run and step lifecycle markers, errors,
 * text chunks, state and structured messages, and connection loss or reconnect attempts.
 */
package com.jalderel.ai.spec.agent

sealed class ChatStreamEvent {
    object RunStarted : ChatStreamEvent()

    object RunFinished : ChatStreamEvent()

    data class RunError(val message: String?, val code: String?) : ChatStreamEvent()

    data class StepStarted(val name: String?) : ChatStreamEvent()

    object StepFinished : ChatStreamEvent()

    /**
     * Carries one piece of text tagged with the messageId it belongs to.
     */
    data class TextChunk(val messageId: String, val chunk: String) : ChatStreamEvent()

    data class State(val msg: StateMessage) : ChatStreamEvent()

    data class Structured(val msg: StructuredAssistantMessage) : ChatStreamEvent()

    data class Disconnected(val reason: String) : ChatStreamEvent()

    data class Reconnecting(val attempt: Int) : ChatStreamEvent()
}
