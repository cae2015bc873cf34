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
}
