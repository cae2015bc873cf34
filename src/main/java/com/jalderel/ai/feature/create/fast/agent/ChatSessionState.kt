package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessageRole
import kotlinx.serialization.json.Json

internal class ChatSessionState(
    val diagnostics: FastAgentDiagnosticListener,
) {
    /**
     * Extra keys in payloads are ignored instead of failing decoding.
     */
    val json = Json { ignoreUnknownKeys = true }
    var threadId: String? = null
    var role: FastMessageRole = FastMessageRole.ASSISTANT
    var sessionId: String? = null
    var text: String? = null
    var sequence: Long = 0L

    // The normalizer's names for the same context: the open message, its text and reasoning parts,
    // and the count of stage events without a sequence.
    val log: FastAgentDiagnosticListener get() = diagnostics
    var messageId: String?
        get() = threadId
        set(value) { threadId = value }
    var textPartId: String?
        get() = sessionId
        set(value) { sessionId = value }
    var reasoningPartId: String?
        get() = text
        set(value) { text = value }
    var stageEventCounter: Long
        get() = sequence
        set(value) { sequence = value }
}
