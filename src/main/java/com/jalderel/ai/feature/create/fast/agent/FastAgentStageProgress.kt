package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastActivityStatus
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Whether a pipeline stage is underway or already done, read from the chat state. */
object FastAgentStageProgress {
    /** Raw pipeline statuses of a stage that is underway. */
    val activeStatuses = setOf("running", "in_progress", "processing", "queued", "pending", "started")

    private val doneStatuses = setOf("completed", "complete", "done", "succeeded", "skipped", "approved")

    /**
     * A stage is complete once any message holds a COMPLETED activity of it, or the workspace
     * pipeline reports it with a done status. Stage names are compared normalized.
     */
    fun isStageComplete(stage: String, state: FastAgentChatState): Boolean {
        val key = FastAgentStageRegistry.normalizeStageKey(stage)
        val doneInMessages = state.messages.any { message ->
            message.parts.any {
                it is FastMessagePart.Activity && it.status == FastActivityStatus.COMPLETED &&
                    FastAgentStageRegistry.resolveStageKey(it.stage, it.name) == key
            }
        }
        if (doneInMessages) return true
        val pipeline = state.workspaceState?.pipelineState?.value ?: return false
        val stages = runCatching { (Json.parseToJsonElement(pipeline) as? JsonObject)?.get("stages") as? JsonObject }
            .getOrNull() ?: return false
        val status = stages.entries.firstOrNull { FastAgentStageRegistry.normalizeStageKey(it.key) == key }?.value as? JsonPrimitive
        return status?.contentOrNull?.trim()?.lowercase() in doneStatuses
    }
}
