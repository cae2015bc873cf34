package com.jalderel.ai.feature.create.mv.generation

import app.chat.items.AssistantStreamMessage
import app.chat.items.ChatGenerateMessage as ChatMessage
import app.chat.items.LoadingItem
import app.chat.items.ThinkingItem
import app.chat.items.UserItem
import java.util.UUID
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Resume logic for the agent session. Loads the agent state, applies it,
 * replays the message thread into `chatMessages`, then picks a branch:
 *
 *   1. flow still running          → re-attach with `was_disconnected: true`
 *   2. state and history present   → show the history read-only in preview
 *   3. history present             → rebuild the UI from the restored state
 *   4. no history                  → send the initial prompt, if there is one
 *
 * A fast agent without an existing session is not resumed.
 */
internal suspend fun MvAgentGenerationViewModel.resumeAgentFlow(
    flowUuid: String,
    fastAgentInitialized: Boolean,
) {
    // parseMsg: shared JSON → ChatMessage mapping. With isFinal=true,
    // assistant messages are first parsed by structuredMessageParser.
    fun parseMsg(json: String, isFinal: Boolean): ChatMessage? {
        // Malformed JSON or a non-object element yields null, so mapNotNull drops that entry.
        val obj = runCatching { Json.parseToJsonElement(json) as? JsonObject }
            .getOrNull() ?: return null
        val role = (obj["role"] as? JsonPrimitive)?.contentOrNull
        // Entries without a string content are dropped, as are roles other than "user" and
        // "assistant".
        val content = (obj["content"] as? JsonPrimitive)?.contentOrNull ?: return null
        // The fallback id is built from the clock and the role, so two id-less messages of the
        // same role in one millisecond share an id.
        val id = (obj["id"] as? JsonPrimitive)?.contentOrNull
            ?: "restored_${System.currentTimeMillis()}_$role"
        return when (role) {
            "user" -> UserItem(id, content)
            "assistant" -> {
                if (isFinal) {
                    val structured = structuredMessageParser.parse(content)
                    // Structured items get a "resume_" id prefix; the plain fallback keeps "as_",
                    // matching the non-final path.
                    if (structured != null) toChatMessage(structured, "resume_$id")
                    else AssistantStreamMessage(
                        "as_$id", id, content
                    )
                } else {
                    AssistantStreamMessage(
                        id = "as_$id", text = content, messageId = id,
                    )
                }
            }
            else -> null
        }
    }

    val result = chatStreamService.loadAgentState(flowUuid, agentName)
    if (result.isFailure) {
        // Loading the state failed: show an inline error item.
        val ex = result.exceptionOrNull()
        // Both flags are cleared so the screen does not stay in a busy state after the error.
        _isFinalizing.value = false
        _isAwaitingResult.value = false
        _chatMessages.update {
            it + ThinkingItem(
                id = "resume_err_${System.currentTimeMillis()}",
                label = "Resume failed",
                body = ex?.message ?: "Unable to recover session",
            )
        }
        return
    }
    val state = result.getOrThrow()

    // Apply the restored state, if any.
    state.state?.let { handleStateMessage(it) }

    val historyMessages = state.messages.mapNotNull { parseMsg(it, isFinal = false) }
    // A thread whose messages all fail to parse counts as no session.
    val sessionExists = state.threadExists && historyMessages.isNotEmpty()
    if (sessionExists) _chatMessages.value = historyMessages

    // Fast agent without an existing session: nothing to resume.
    if (fastAgentInitialized && !sessionExists) {
        _isFinalizing.value = false
        return
    }

    // Ask the backend whether the flow is still running; if so, re-attach to
    // it instead of starting a new one.
    val orphanActive = chatStreamService.checkFlowStatus(flowUuid)
        .getOrDefault(false)
    _isFinalizing.value = false
    val runId = UUID.randomUUID().toString()
    if (orphanActive == true) {
        // Show the waiting state only when no history was restored.
        if (historyMessages.isEmpty()) {
            _isAwaitingResult.value = true
        }
        // The request is built with an empty trigger. Any existing "state" object is kept and only
        // "was_disconnected" is added or overwritten.
        val req = org.json.JSONObject(
            String(buildRunAgentInput("", flowUuid, runId), Charsets.UTF_8)
        )
        // This local shadows the loaded state only inside this branch, which always returns.
        val state = req.optJSONObject("state") ?: org.json.JSONObject()
        state.put("was_disconnected", true)
        req.put("state", state)
        val bytes = req.toString().toByteArray(Charsets.UTF_8)
        pendingBytes = bytes
        streamSession(bytes)
        return
    }
    // State and history present: show the restored conversation read-only
    // in the preview tab.
    val isSettled = state.state != null && sessionExists
    if (isSettled) {
        _uiState.update {
            it.copy(activeTab = ActiveTab.Preview, isCompletedReadOnly = true)
        }
        // Re-parse with structured assistant messages; fall back to the
        // restored state when no message could be parsed.
        val historyMessages = state.messages.mapNotNull {
            parseMsg(it, isFinal = true)
        }
        if (historyMessages.isNotEmpty()) {
            _chatMessages.value = historyMessages
        } else {
            restoreStepMessages(state.state)
        }
        return
    }

    // No history: seed the session with the initial prompt, if there is one.
    if (!sessionExists) {
        val trigger = resolveInitPrompt(flowUuid)
        if (trigger.isNullOrBlank()) {
            // No initial prompt: skip the POST and wait for the user's
            // first message.
            return
        }
        // The loading item's id derives from this one as "<id>_pending".
        val genRequestId = java.util.UUID.randomUUID().toString()
        _chatMessages.update {
            it +
                UserItem(genRequestId, trigger) +
                LoadingItem("${genRequestId}_pending")
        }
        // Reuses the runId generated above for this resume.
        val sendBytes = buildRunAgentInput(trigger, flowUuid, runId)
        pendingBytes = sendBytes
        streamSession(sendBytes)
    } else {
        // History restored and no running flow: rebuild the UI from the
        // restored state.
        restoreStepMessages(state.state)
    }
}
